package com.rennonex.zhiguan.data.repo

// Punches of a single day: the date is both start and end of the range.
suspend fun attendancePunches(employeeId: String, date: String) =
    Repos.api.punchRecords(1, 50, employeeId, date, date)
