/*
 * Carries one salary adjustment as a flat set of string fields, including the ids of the salary
 * before and after the change.
 */
package com.rennonex.zhiguan.data.remote

/**
 * Every field is nullable and defaults to null, so a record can be built with any subset of
 * values.
 */
data class SalaryAdjustmentRecord(
    val id: String? = null,
    val employeeId: String? = null,
    val adjustmentType: String? = null,
    val beforeSalaryId: String? = null,
    val afterSalaryId: String? = null,
    val effectiveDate: String? = null,
    val reason: String? = null,
    val status: String? = null,
    val approvedBy: String? = null,
    val approvedAt: String? = null
)
