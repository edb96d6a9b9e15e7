package com.rennonex.zhiguan.data.remote

/** 月度考勤汇总 */
data class AttendanceMonthRecord(
    val id: String? = null,
    val employeeId: String? = null,
    val salaryMonth: String? = null,
    // ── 出勤汇总 ──
    val shouldAttendDays: Double? = null,
    val actualAttendDays: Double? = null,
    val workHours: Double? = null,
    val overtimeHours: Double? = null,
    // ── 异常汇总 ──
    val lateCount: Int? = null,
    val earlyCount: Int? = null,
    val absentHours: Double? = null,
    val personalLeaveHours: Double? = null,
    val sickLeaveHours: Double? = null,
    val annualLeaveHours: Double? = null,
    val compTimeHours: Double? = null,
    val businessTripDays: Double? = null,
    val outHours: Double? = null,
    val outDays: Double? = null,
    // ── 状态 ──
    val status: String? = null,
    val confirmedBy: String? = null,
    val confirmedAt: String? = null
)
