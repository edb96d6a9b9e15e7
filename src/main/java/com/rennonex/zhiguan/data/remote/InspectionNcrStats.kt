/*
 * Counts NCRs as total, open, closed and overdue; any of these counts may be null.
 */
package com.rennonex.zhiguan.data.remote

data class InspectionNcrStats(
    val total: Long? = null,
    val open: Long? = null,
    val closed: Long? = null,
    val overdue: Long? = null
)
