/*
 * Holds nullable inspection task counts: total, completed, and counts keyed by status string.
 */
package com.rennonex.zhiguan.data.remote

data class InspectionTaskStats(
    val total: Long? = null,
    val completed: Long? = null,
    val byStatus: Map<String, Long>? = null,
)
