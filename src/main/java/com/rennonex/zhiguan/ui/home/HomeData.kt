package com.rennonex.zhiguan.ui.home

import com.rennonex.zhiguan.data.remote.AttendanceMonthRecord
import com.rennonex.zhiguan.data.remote.MyPayslipRecord
import com.rennonex.zhiguan.data.remote.ProjectTodo

/**
 * All data shown on the home dashboard.
 */
data class HomeData(
    val name: String = "",
    val dept: String = "",
    val todoCount: Int = 0,
    val pendingTaskCount: Int = 0,
    val alertCount: Int = 0,
    val todos: List<ProjectTodo> = emptyList(),
    val attendance: AttendanceMonthRecord? = null,
    val payslip: MyPayslipRecord? = null,
    val projectCount: Int = 0,
    val warnings: List<String> = emptyList(),
)
