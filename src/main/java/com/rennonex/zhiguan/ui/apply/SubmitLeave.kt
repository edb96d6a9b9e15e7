/*
 * Sends a leave request built from the form's state holders through the repository, then posts the
 * outcome to the toast state and leaves the screen on success. Only the busy flag is reset
 * whatever the outcome; the form values are left unchanged.
 */
package com.rennonex.zhiguan.ui.apply

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.remote.LeavePayload
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos
import kotlinx.coroutines.delay

/** 提交请假。 */
internal suspend fun submitLeave(
    isComp: Boolean,
    hoursValue: Double,
    days: Double,
    nav: NavHostController,
    type: androidx.compose.runtime.MutableState<String>,
    start: androidx.compose.runtime.MutableState<String>,
    end: androidx.compose.runtime.MutableState<String>,
    projectId: androidx.compose.runtime.MutableState<String>,
    reason: androidx.compose.runtime.MutableState<String>,
    photos: androidx.compose.runtime.MutableState<List<String>>,
    toast: androidx.compose.runtime.MutableState<String>,
    busy: androidx.compose.runtime.MutableState<Boolean>
) {
    try {
        // When isComp is true, hours convert at 8 per day, so 12 hours sends 1.5 days plus 12
        // hours; otherwise days goes unchanged and hours is null. A blank project id or an empty
        // photo list is sent as null.
        Repos.Apply.leave(
            LeavePayload(
                employeeId = Repos.employeeId(),
                leaveType = type.value,
                startDate = start.value,
                endDate = end.value,
                durationDays = if (isComp) hoursValue / 8.0 else days,
                durationHours = if (isComp) hoursValue else null,
                projectId = projectId.value.takeIf { it.isNotBlank() },
                reason = reason.value.trim(),
                attachments = photos.value.takeIf { it.isNotEmpty() }
            )
        )
        toast.value = "请假申请已提交"
        // The 700 ms pause keeps the success message on this screen before it is popped.
        delay(700)
        nav.popBackStack()
    } catch (e: Exception) {
        // Any failure, from building the payload or from the send, shows its display message and
        // keeps the user on the form.
        toast.value = e.displayMessage()
    } finally {
        // Runs after success, failure or cancellation alike.
        busy.value = false
    }
}
