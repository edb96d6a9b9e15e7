/*
 * Groups project counts, the contract amount total and pending actions with nested task and NCR
 * statistics; every field may be null and defaults to null.
 */
package com.rennonex.zhiguan.data.remote

data class InspectionDashboardStats(
    val projectTotal: Long? = null,
    val projectInProgress: Long? = null,
    val projectCompleted: Long? = null,
    val contractAmountTotal: Double? = null,
    val pendingActions: Long? = null,
    val task: InspectionTaskStats? = null,
    val ncr: InspectionNcrStats? = null
)
