/*
 * Plain data record for one project site input, with no logic of its own.
 */
package com.rennonex.zhiguan.data.remote

/**
 * Every field is nullable with a null default, so any subset can be set while the rest stay null.
 */
data class ProjectSiteInputRecord(
    val projectId: String? = null,
    val customerId: String? = null,
    val employeeId: String? = null,
    val sourceId: String? = null,
    val destination: String? = null,
    val tripPurpose: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val days: Double? = null,
    val estimatedCost: Double? = null,
    val createdAt: String? = null
)
