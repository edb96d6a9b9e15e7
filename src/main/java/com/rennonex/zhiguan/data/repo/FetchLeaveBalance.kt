/*
 * Fetches an employee's leave balance by passing employeeId straight to the shared API client.
 */
package com.rennonex.zhiguan.data.repo

suspend fun fetchLeaveBalance(employeeId: String) = Repos.api.leaveBalance(employeeId)
