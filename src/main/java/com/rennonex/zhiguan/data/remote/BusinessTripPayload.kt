/*
 * Groups one business trip's details into a single immutable value.
 */
package com.rennonex.zhiguan.data.remote

/**
 * Only employeeId is required; every other field defaults to null, and dates are held as plain
 * strings.
 */
data class BusinessTripPayload(
    val employeeId: String,
    val projectId: String? = null,
    val customerId: String? = null,
    val destination: String? = null,
    val tripPurpose: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val tripDays: Double? = null,
    val estimatedCost: Double? = null,
)
