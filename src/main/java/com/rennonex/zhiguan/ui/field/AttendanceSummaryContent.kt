/*
 * Lists a month's attendance figures as key-value rows in a fixed order, and a null record still
 * renders every row. Hour and day values are formatted by Fmt.number with one decimal place,
 * counts fall back to zero, and the status goes through the approval label formatter.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.AttendanceMonthRecord
import com.rennonex.zhiguan.ui.kit.ZKV

/** 月度考勤统计 11 指标。 */
class AttendanceSummaryContent(private val monthRecord: AttendanceMonthRecord?) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        ZKV("出勤工时", Fmt.number(monthRecord?.workHours, 1))
        ZKV("加班工时", Fmt.number(monthRecord?.overtimeHours, 1))
        // Counts are plain integers, so a missing record or count shows "0" rather than a
        // formatted placeholder.
        ZKV("迟到次数", (monthRecord?.lateCount ?: 0).toString())
        ZKV("早退次数", (monthRecord?.earlyCount ?: 0).toString())
        ZKV("缺勤工时", Fmt.number(monthRecord?.absentHours, 1))
        ZKV("事假工时", Fmt.number(monthRecord?.personalLeaveHours, 1))
        ZKV("病假工时", Fmt.number(monthRecord?.sickLeaveHours, 1))
        ZKV("年假工时", Fmt.number(monthRecord?.annualLeaveHours, 1))
        ZKV("出差天数", Fmt.number(monthRecord?.businessTripDays, 1))
        ZKV("外出天数", Fmt.number(monthRecord?.outDays, 1))
        ZKV("确认状态", Fmt.approvalStatusLabel(monthRecord?.status))
    }
}
