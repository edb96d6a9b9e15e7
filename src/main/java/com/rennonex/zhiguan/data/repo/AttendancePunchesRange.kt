/*
 * First page of up to 100 punch records from start to end.
 */
package com.rennonex.zhiguan.data.repo

suspend fun attendancePunchesRange(employeeId: String, start: String, end: String) =
    Repos.api.punchRecords(1, 100, employeeId, start, end)
