/*
 * Sends an outing registration built from the form's state holders through the repository, then
 * posts the outcome to the toast state and pops back on success. The busy flag is cleared however
 * the call ends, while the form values stay as they were.
 */
package com.rennonex.zhiguan.ui.apply

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.remote.OutTripPayload
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos
import kotlinx.coroutines.delay

/** 提交外出。 */
internal suspend fun submitOutTrip(
    days: Double,
    nav: NavHostController,
    projectId: androidx.compose.runtime.MutableState<String>,
    customerId: androidx.compose.runtime.MutableState<String>,
    type: androidx.compose.runtime.MutableState<String>,
    destination: androidx.compose.runtime.MutableState<String>,
    start: androidx.compose.runtime.MutableState<String>,
    end: androidx.compose.runtime.MutableState<String>,
    reason: androidx.compose.runtime.MutableState<String>,
    toast: androidx.compose.runtime.MutableState<String>,
    busy: androidx.compose.runtime.MutableState<Boolean>
) {
    try {
        // A blank project or customer id is sent as null; destination and reason are trimmed,
        // while the dates, type and days are sent unchanged.
        Repos.Apply.outTrip(
            OutTripPayload(
                employeeId = Repos.employeeId(),
                projectId = projectId.value.takeIf { it.isNotBlank() },
                customerId = customerId.value.takeIf { it.isNotBlank() },
                outType = type.value,
                destination = destination.value.trim(),
                startDate = start.value,
                endDate = end.value,
                outDays = days,
                reason = reason.value.trim()
            )
        )
        toast.value = "外出登记已提交"
        // The 700 ms wait lets the success message show before the screen closes.
        delay(700)
        nav.popBackStack()
    } catch (e: Exception) {
        // On any exception the screen stays open and shows the error's display message.
        toast.value = e.displayMessage()
    } finally {
        // Cleared after success, failure or cancellation alike.
        busy.value = false
    }
}
