/*
 * Forwards an inspection record payload to the shared API client to create it.
 */
package com.rennonex.zhiguan.data.remote

import com.rennonex.zhiguan.data.repo.Repos

suspend fun createInspectionRecord(body: InspectionRecordPayload) = Repos.api.createInspectionRecord(body)
