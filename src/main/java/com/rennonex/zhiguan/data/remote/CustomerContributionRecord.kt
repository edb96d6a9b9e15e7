/*
 * Carries one customer's contract count and revenue, cost and profit totals, and every field may
 * be null.
 */
package com.rennonex.zhiguan.data.remote

data class CustomerContributionRecord(
    val customerId: String? = null,
    val contractCount: Int? = null,
    val totalRevenue: Double? = null,
    val totalCost: Double? = null,
    val totalProfit: Double? = null,
    val lastActivityAt: String? = null,
    val updatedAt: String? = null,
)
