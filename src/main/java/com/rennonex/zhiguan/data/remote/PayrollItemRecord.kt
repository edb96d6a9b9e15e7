/*
 * Holds one employee's pay line for a salary month within a batch: attendance days, gross,
 * deductions, net, tax and contributions. Every field is nullable with a null default, so absent
 * values stay null.
 */
package com.rennonex.zhiguan.data.remote

data class PayrollItemRecord(
    val id: String? = null,
    val batchId: String? = null,
    val employeeId: String? = null,
    val salaryMonth: String? = null,
    val employeeNoSnapshot: String? = null,
    val nameSnapshot: String? = null,
    val positionNameSnapshot: String? = null,
    val shouldAttendDays: Double? = null,
    val actualAttendDays: Double? = null,
    val grossSalary: Double? = null,
    val deductionTotal: Double? = null,
    val netSalary: Double? = null,
    val employerCostTotal: Double? = null,
    val taxAmount: Double? = null,
    val socialInsurancePersonal: Double? = null,
    val housingFundPersonal: Double? = null,
    val status: String? = null,
)
