/*
 * Plain data record for one project schedule warning, with no logic of its own.
 */
package com.rennonex.zhiguan.data.remote

/**
 * Every field defaults to null, so callers can build one from partial data.
 */
data class ProjectScheduleWarning(
    val projectId: String? = null,
    val employeeId: String? = null,
    val sourceId: String? = null,
    val leaveType: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val days: Double? = null,
    val status: String? = null,
    val createdAt: String? = null
)
