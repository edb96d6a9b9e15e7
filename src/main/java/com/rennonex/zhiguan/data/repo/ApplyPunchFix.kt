/*
 * Builds a punch-correction request as a string-keyed map and posts it through the shared API
 * client's createPunchFix call.
 */
package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.ApiResponse
import java.util.UUID

suspend fun applyPunchFix(
    employeeId: String,
    fixDate: String,
    fixTime: String,
    punchType: String,
    reason: String,
    projectId: String?,
    attachments: List<String>?
): ApiResponse<Any> {
    // Each call adds a fresh random clientSubmitId and the current Fmt.localIso() time, so
    // repeated submissions carry different ids.
    val body = mutableMapOf<String, Any>(
        "employeeId" to employeeId,
        "fixDate" to fixDate,
        "fixTime" to fixTime,
        "punchType" to punchType,
        "reason" to reason,
        "sourceChannel" to "mobile",
        "clientSubmitId" to UUID.randomUUID().toString(),
        "clientTime" to Fmt.localIso()
    )

    // Optional keys appear only when they have content: a blank projectId or an empty attachments
    // list is left out rather than sent.
    projectId?.takeIf { it.isNotBlank() }?.let { body["projectId"] = it }
    attachments?.takeIf { it.isNotEmpty() }?.let { body["attachments"] = it }

    return Repos.api.createPunchFix(body)
}
