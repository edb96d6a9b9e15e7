/*
 * Carries one trip request; employee, destination, both dates and reason are required, other
 * fields default.
 */
package com.rennonex.zhiguan.data.remote

data class OutTripPayload(
    val employeeId: String,
    val projectId: String? = null,
    val customerId: String? = null,
    val outType: String = "out",
    val destination: String,
    val startDate: String,
    val endDate: String,
    val outDays: Double? = null,
    val reason: String,
    val sourceChannel: String = "mobile",
)
