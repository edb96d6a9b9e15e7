package com.rennonex.zhiguan.data.remote

/** 工时记录 */
data class WorkHourRecord(
    val id: String? = null,
    val projectId: String? = null,
    val employeeId: String? = null,
    val employeeName: String? = null,
    val workDate: String? = null,
    val hours: Double? = null,
    val workType: String? = null,
    val description: String? = null,
    val status: String? = null
)
