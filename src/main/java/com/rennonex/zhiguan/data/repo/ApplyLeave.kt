/*
 * Passes a leave request payload unchanged to the shared API client's createLeave call.
 */
package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.LeavePayload

suspend fun applyLeave(body: LeavePayload) = Repos.api.createLeave(body)
