/*
 * Forwards the employee, project and nullable location fix unchanged to the API's punch-context
 * call.
 */
package com.rennonex.zhiguan.data.repo

suspend fun attendanceContext(
    employeeId: String,
    projectId: String,
    lat: Double?,
    lng: Double?,
    accuracy: Float?
) = Repos.api.punchContext(
    employeeId,
    projectId,
    lat,
    lng,
    accuracy
)
