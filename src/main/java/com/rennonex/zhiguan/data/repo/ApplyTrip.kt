/*
 * Passes a business trip payload unchanged to the shared API client's createBusinessTrip call.
 */
package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.BusinessTripPayload

suspend fun applyTrip(body: BusinessTripPayload) = Repos.api.createBusinessTrip(body)
