/*
 * Bundles punch inputs: employee, scene, project, allowed scenes, trip and outing info, fence and
 * date; availableScenes defaults to empty, outingPending to false, the rest to null.
 */
package com.rennonex.zhiguan.data.remote

data class PunchContext(
    val employeeId: String? = null,
    val scene: String? = null,
    val projectId: String? = null,
    val availableScenes: List<String> = emptyList(),
    val trip: PunchDocInfo? = null,
    val outing: PunchDocInfo? = null,
    val fence: PunchFenceInfo? = null,
    val outingPending: Boolean = false,
    val punchDate: String? = null
)
