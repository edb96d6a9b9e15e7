/*
 * Sends an employee's confirmation of one salary month's attendance record, selected by id,
 * through the shared API client.
 */
package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.ApiResponse
import java.util.UUID

suspend fun confirmAttendanceMonth(id: String, employeeId: String, salaryMonth: String): ApiResponse<Any> {
    // The action is fixed to employee_confirm, and each call adds a new random clientSubmitId and
    // the current clientTime.
    val reviewData = mapOf(
        "employeeId" to employeeId,
        "salaryMonth" to salaryMonth,
        "action" to "employee_confirm",
        "clientSubmitId" to UUID.randomUUID().toString(),
        "clientTime" to Fmt.localIso()
    )
    return Repos.api.confirmAttendanceMonth(id, reviewData)
}
