/*
 * Passes an out-trip payload unchanged to the shared API client's createOutTrip call.
 */
package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.OutTripPayload

suspend fun applyOutTrip(body: OutTripPayload) = Repos.api.createOutTrip(body)
