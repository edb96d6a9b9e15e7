/*
 * Holds one employee's performance figures for a period as nullable Double values, with createdAt
 * and updatedAt kept as strings.
 */
package com.rennonex.zhiguan.data.remote

/**
 * Every field defaults to null, so a record can be built with only the figures that are known, and
 * a missing figure stays null rather than zero.
 */
data class EmployeePerformanceRecord(
    val id: String? = null,
    val employeeId: String? = null,
    val period: String? = null,
    val contractAmount: Double? = null,
    val paymentAmount: Double? = null,
    val paymentRate: Double? = null,
    val deliveryQuality: Double? = null,
    val performanceScore: Double? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val purchaseTimeliness: Double? = null,
    val reworkRate: Double? = null,
    val onTimeCompletionRate: Double? = null,
    val customerRepairRate: Double? = null
)
