/*
 * Submits an overtime request from the form's state, then shows a confirmation toast and leaves
 * the screen after a short pause. Any exception is turned into a toast message instead, and busy
 * is set back to false whether the call succeeds or fails.
 */
package com.rennonex.zhiguan.ui.apply

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.remote.LeavePayload
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos
import kotlinx.coroutines.delay

/** 提交加班申请 */
internal suspend fun submitOvertime(
    nav: NavHostController,
    date: MutableState<String>,
    hours: MutableState<String>,
    reason: MutableState<String>,
    photos: MutableState<List<String>>,
    toast: MutableState<String>,
    busy: MutableState<Boolean>,
) {
    try {
        // Overtime is sent as a LeavePayload with equal start and end dates and zero days. Hours
        // text that does not parse, such as "2h", becomes null here rather than throwing, and an
        // empty photo list is sent as null.
        Repos.Apply.overtime(
            LeavePayload(
                employeeId = Repos.employeeId(),
                leaveType = "overtime",
                startDate = date.value,
                endDate = date.value,
                durationDays = 0.0,
                durationHours = hours.value.toDoubleOrNull(),
                reason = reason.value.trim(),
                attachments = photos.value.ifEmpty { null },
            )
        )
        // The toast is set first, then a 700 ms wait runs before popBackStack.
        toast.value = "加班申请已提交"; delay(700); nav.popBackStack()
    } catch (e: Exception) { toast.value = e.displayMessage() } finally { busy.value = false }
}
