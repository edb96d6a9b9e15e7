/*
 * Submits overtime by sending a LeavePayload through the same createLeave call that leave requests
 * use.
 */
package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.LeavePayload

suspend fun applyOvertime(body: LeavePayload) = Repos.api.createLeave(body)
