package com.rennonex.zhiguan.data.remote

/**
 * 项目成本分析记录。
 */
data class ProjectCostRecord(
    val projectId: String? = null,
    val contractId: String? = null,
    val customerId: String? = null,
    val contractAmount: Double? = null,
    val laborCost: Double? = null,
    val travelCost: Double? = null,
    val directCost: Double? = null,
    val overheadCost: Double? = null,
    val totalCost: Double? = null,
    val grossProfit: Double? = null,
    val profitRate: Double? = null,
    val updatedAt: String? = null,
)
