package com.rennonex.zhiguan.data.remote

/** 打卡记录 */
data class AttendancePunchRecord(
    val id: String? = null,
    val employeeId: String? = null,
    val projectId: String? = null,
    val punchDate: String? = null,
    val punchType: String? = null,
    val punchTime: String? = null,
    val address: String? = null,
    val locationLat: Double? = null,
    val locationLng: Double? = null,
    val deviceId: String? = null,
    val offlineFlag: Int? = null,
    val anomalyStatus: String? = null,
    val scene: String? = null,
    val fenceDistanceM: Int? = null,
    val abnormalReason: String? = null
)
