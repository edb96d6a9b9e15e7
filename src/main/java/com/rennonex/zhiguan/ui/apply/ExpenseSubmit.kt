/*
 * Submits the expense form's Compose states as one payload, shows the outcome in the toast state
 * and leaves the screen on success; the busy flag is cleared on every exit path but never set
 * here.
 */
package com.rennonex.zhiguan.ui.apply

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.remote.ExpenseCreatePayload
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos
import kotlinx.coroutines.delay

suspend fun submitExpense(
    nav: NavHostController,
    category: MutableState<String>,
    projectId: MutableState<String>,
    contractId: MutableState<String>,
    amount: MutableState<String>,
    reason: MutableState<String>,
    photos: MutableState<List<String>>,
    toast: MutableState<String>,
    busy: MutableState<Boolean>
) {
    try {
        // Blank ids are sent as null, amount text that fails to parse becomes 0.0 ("12.5" gives
        // 12.5, "abc" gives 0.0), and an empty photo list is sent as null.
        Repos.Apply.expense(
            ExpenseCreatePayload(
                Repos.employeeId(),
                category.value,
                if (!projectId.value.isBlank()) projectId.value else null,
                if (!contractId.value.isBlank()) contractId.value else null,
                amount.value.toDoubleOrNull() ?: 0.0,
                reason.value.trim(),
                attachments = if (!photos.value.isEmpty()) photos.value else null
            )
        )
        toast.value = "报销申请已提交"
        // The toast is set before this 700 ms pause, so it shows on this screen for that long
        // before the back stack is popped.
        delay(700)
        nav.popBackStack()
    } catch (err: Exception) {
        toast.value = err.displayMessage()
    } finally {
        busy.value = false
    }
}
