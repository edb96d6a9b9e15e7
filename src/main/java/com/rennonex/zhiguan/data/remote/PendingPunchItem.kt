/*
 * Holds one punch record waiting to be synced, with its sync state (status, starting as "pending",
 * plus last error, conflict reason and retry count) kept beside the punch data; toPayload turns it
 * into the PunchPayload that gets sent.
 */
package com.rennonex.zhiguan.data.remote

/**
 * 待同步打卡记录
 */
data class PendingPunchItem(
    val clientSubmitId: String,
    val employeeId: String,
    val punchType: String,
    val punchTime: String,
    val createdAt: String,
    val projectId: String? = null,
    val address: String? = null,
    val locationLat: Double? = null,
    val locationLng: Double? = null,
    val locationAccuracy: Double? = null,
    val deviceId: String? = null,
    val scene: String? = null,
    val status: String = "pending",
    val lastError: String? = null,
    val conflictReason: String? = null,
    val retryCount: Int = 0,
) {
    /** 是否带有定位坐标（纬度、经度都有）。 */
    fun hasLocation(): Boolean = locationLat != null && locationLng != null

    /**
     * Copies the punch fields into a PunchPayload, narrowing locationAccuracy from Double to
     * Float, setting punchSource to 1 and sending scene as floorText; createdAt and the sync-state
     * fields are left out of the payload.
     */
    fun toPayload(): PunchPayload = PunchPayload(
        employeeId = employeeId,
        punchType = punchType,
        punchTime = punchTime,
        projectId = projectId,
        locationLat = locationLat,
        locationLng = locationLng,
        locationAccuracy = locationAccuracy?.toFloat(),
        address = address,
        deviceId = deviceId,
        punchSource = 1,
        clientSubmitId = clientSubmitId,
        floorText = scene,
    )
}
