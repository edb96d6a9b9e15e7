/*
 * Carries one amount line tied to a payroll item through payrollItemId, with captured code, name
 * and formula text.
 */
package com.rennonex.zhiguan.data.remote

data class PayrollItemValueRecord(
    val id: String? = null,
    val payrollItemId: String? = null,
    val itemCodeSnapshot: String? = null,
    val itemNameSnapshot: String? = null,
    val itemType: String? = null,
    val amount: Double? = null,
    val formulaExprSnapshot: String? = null,
    val sourceType: String? = null,
    val remark: String? = null
)
