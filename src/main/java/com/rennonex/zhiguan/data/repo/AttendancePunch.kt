/*
 * Passes a prepared punch payload straight to the API's punch call.
 */
package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.PunchPayload

suspend fun attendancePunch(payload: PunchPayload) = Repos.api.punch(payload)
