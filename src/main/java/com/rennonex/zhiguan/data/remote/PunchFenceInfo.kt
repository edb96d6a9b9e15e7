package com.rennonex.zhiguan.data.remote

/**
 * 考勤点的坐标/围栏元数据。
 * - distanceM    距本次打卡坐标多少米
 * - radiusM      围栏半径
 */
data class PunchFenceInfo(
    val configured: Boolean = false,
    val fenceId: String? = null,
    val fenceName: String? = null,
    val distanceM: Int? = null,
    val radiusM: Int? = null,
    val inRange: Boolean = true,
    val message: String? = null,
)
