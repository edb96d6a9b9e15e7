/*
 * Confirms one employee's month of attendance through the repository and reports the outcome
 * through shared Compose state. On success it sets a toast and increments the reload counter; on
 * failure it shows the exception's display message. busy is never set true here, only cleared in
 * finally on both paths.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.rennonex.zhiguan.data.remote.AttendanceMonthRecord
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos
import kotlinx.coroutines.CoroutineScope

/** 确认本月考勤。 */
class ConfirmAttendanceAction(
    private val monthRecord: AttendanceMonthRecord,
    private val month: MutableState<String>,
    private val toast: MutableState<String>,
    private val reload: MutableIntState,
    private val busy: MutableState<Boolean>,
) {
    suspend fun CoroutineScope.confirm() {
        try {
            // month.value is read when the call runs, not when the action is constructed.
            Repos.Attendance.confirmMonth(monthRecord.id ?: "", monthRecord.employeeId ?: "", month.value)
            toast.value = "考勤已确认"
            // Bumping the counter, for example from 3 to 4, changes state that readers of reload
            // observe.
            reload.intValue += 1
        } catch (ex: Exception) {
            toast.value = ex.displayMessage()
        } finally {
            busy.value = false
        }
    }
}
