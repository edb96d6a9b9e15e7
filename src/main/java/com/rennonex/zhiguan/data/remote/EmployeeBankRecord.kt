/*
 * Describes one employee bank account. The account number is held only in masked form, and
 * isDefault and verified are stored as Int values rather than Boolean.
 */
package com.rennonex.zhiguan.data.remote

data class EmployeeBankRecord(
    val id: String? = null,
    val employeeId: String? = null,
    val bankName: String? = null,
    val accountName: String? = null,
    val accountNoMask: String? = null,
    val isDefault: Int? = null,
    val effectiveFrom: String? = null,
    val effectiveTo: String? = null,
    val status: String? = null,
    val verified: Int? = null
)
