/*
 * Submits a business-trip application built from Compose form state, then reports the result
 * through the toast state. On success it shows a confirmation, waits briefly and pops the back
 * stack; on any exception it shows the error's display message instead.
 */
package com.rennonex.zhiguan.ui.apply

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.remote.BusinessTripPayload
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos
import kotlinx.coroutines.delay

/**
 * The trip length arrives precomputed in days and is not derived here from start and end.
 */
private class TripSubmitAction(
    private val days: Double,
    private val nav: androidx.navigation.NavHostController,
    private val projectId: MutableState<String>,
    private val customerId: MutableState<String>,
    private val destination: MutableState<String>,
    private val purpose: MutableState<String>,
    private val start: MutableState<String>,
    private val end: MutableState<String>,
    private val cost: MutableState<String>,
    private val toast: MutableState<String>,
    private val busy: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        try {
            // Blank project or customer ids become null, and so does a cost that fails to parse,
            // such as "abc". Destination and purpose are trimmed, while the dates are sent as
            // entered.
            Repos.Apply.trip(
                BusinessTripPayload(
                    employeeId = Repos.employeeId(),
                    projectId = projectId.value.ifBlank { null },
                    customerId = customerId.value.ifBlank { null },
                    destination = destination.value.trim(),
                    tripPurpose = purpose.value.trim(),
                    startDate = start.value,
                    endDate = end.value,
                    tripDays = days,
                    estimatedCost = cost.value.toDoubleOrNull(),
                ),
            )
            toast.value = "出差申请已提交"
            // The 700 ms pause lets the toast be seen before the screen is left.
            delay(700)
            nav.popBackStack()
        } catch (e: Exception) {
            toast.value = e.displayMessage()
        } finally {
            // Busy returns to false after both success and failure.
            busy.value = false
        }
    }
}
