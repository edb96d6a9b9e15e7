/*
 * Carries one employee's leave request.
 */
package com.rennonex.zhiguan.data.remote

/**
 * Only employeeId and leaveType are required; dates, both durations and the rest default to null.
 */
data class LeavePayload(
    val employeeId: String,
    val leaveType: String,
    val startDate: String? = null,
    val endDate: String? = null,
    val durationDays: Double? = null,
    val durationHours: Double? = null,
    val projectId: String? = null,
    val reason: String? = null,
    val attachments: List<String>? = null,
)
