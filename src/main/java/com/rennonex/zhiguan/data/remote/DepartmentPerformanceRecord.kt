/*
 * Carries one department's contract and payment totals, headcount, average performance and rank
 * for a period.
 */
package com.rennonex.zhiguan.data.remote

/**
 * Every field defaults to null, so a missing figure stays distinct from zero.
 */
data class DepartmentPerformanceRecord(
    val departmentId: String? = null,
    val period: String? = null,
    val totalContract: Double? = null,
    val totalPayment: Double? = null,
    val employeeCount: Int? = null,
    val avgPerformance: Double? = null,
    val updatedAt: String? = null,
    val rank: Int? = null,
)
