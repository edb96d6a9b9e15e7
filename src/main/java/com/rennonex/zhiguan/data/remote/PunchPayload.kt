/*
 * Holds one punch record: employee, punch type and punch time must be given, while project,
 * location, device, client and floor fields default to null.
 */
package com.rennonex.zhiguan.data.remote

/**
 * Unless the caller sets them, sourceChannel is "mobile" and offlineFlag is 0.
 */
data class PunchPayload(
    val employeeId: String,
    val punchType: String,
    val punchTime: String,
    val projectId: String? = null,
    val locationLat: Double? = null,
    val locationLng: Double? = null,
    val locationAccuracy: Float? = null,
    val address: String? = null,
    val deviceId: String? = null,
    val sourceChannel: String = "mobile",
    val offlineFlag: Int = 0,
    val clientTime: String? = null,
    val scene: String? = null,
    val punchSource: Int? = null,
    val clientSubmitId: String? = null,
    val floorText: String? = null,
)
