package com.rennonex.zhiguan.data.repo

// First page with a single entry for the given month.
suspend fun attendanceMonth(employeeId: String, salaryMonth: String) =
    Repos.api.attendanceMonth(1, 1, employeeId, salaryMonth, null)
