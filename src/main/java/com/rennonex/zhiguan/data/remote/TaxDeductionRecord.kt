package com.rennonex.zhiguan.data.remote

/**
 * 个税专项附加扣除记录
 */
data class TaxDeductionRecord(
    val id: String? = null,
    val employeeId: String? = null,
    val taxYear: Int? = null,
    val deductionType: String? = null,
    val monthlyAmount: Double? = null,
    val startMonth: Int? = null,
    val endMonth: Int? = null,
    val sharedRatio: Double? = null,
    val evidenceUrl: String? = null,
    val status: String? = null,
    val sourceChannel: String? = null,
)
