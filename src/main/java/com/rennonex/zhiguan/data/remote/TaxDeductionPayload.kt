/*
 * Employee, tax year, type and start month are required; status defaults to "active", source
 * channel to "mobile", and the rest to null.
 */
package com.rennonex.zhiguan.data.remote

data class TaxDeductionPayload(
    val employeeId: String,
    val taxYear: Int,
    val deductionType: String,
    val monthlyAmount: Double? = null,
    val startMonth: Int,
    val endMonth: Int? = null,
    val sharedRatio: Double? = null,
    val evidenceUrl: String? = null,
    val status: String? = "active",
    val sourceChannel: String? = "mobile"
)
