/*
 * Forwards project, employee and month unchanged to Repos.api.workHours by named arguments.
 */
package com.rennonex.zhiguan.data.repo

internal suspend fun workHourListCall(projectId: String, employeeId: String, month: String) =
    Repos.api.workHours(projectId = projectId, employeeId = employeeId, month = month)
