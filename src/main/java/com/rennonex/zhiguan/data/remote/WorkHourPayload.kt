/*
 * Holds one work-hour entry; unlike WorkHourBody, employeeId may be omitted and then defaults to
 * null.
 */
package com.rennonex.zhiguan.data.remote

data class WorkHourPayload(
    val employeeId: String? = null,
    val workDate: String,
    val hours: Double,
    val workType: String? = null,
    val description: String? = null
)
