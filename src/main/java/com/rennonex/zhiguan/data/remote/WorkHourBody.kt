/*
 * Holds one work-hour entry; employeeId has no default, so callers must pass it, even as null.
 */
package com.rennonex.zhiguan.data.remote

data class WorkHourBody(
    val employeeId: String?,
    val workDate: String,
    val hours: Double,
    val workType: String? = null,
    val description: String? = null
)
