/*
 * Submits a dispute for one payslip with the shared reason text, then closes the dispute flag,
 * clears the reason and bumps reload on success.
 */
package com.rennonex.zhiguan.ui.payroll

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos

internal class PayslipDisputeTask(
    private val id: String,
    private val reason: MutableState<String>,
    private val toast: MutableState<String>,
    private val dispute: MutableState<Boolean>,
    private val reload: MutableIntState,
    private val busy: MutableState<Boolean>,
) {
    suspend fun execute() {
        try {
            Repos.Payroll.dispute(id, reason.value)
            toast.value = "异议已提交"
            dispute.value = false
            reason.value = ""
            reload.intValue += 1
        } catch (e: Exception) {
            toast.value = e.displayMessage()
        } finally {
            // Cleared in every outcome, whether dispute succeeded or threw.
            busy.value = false
        }
    }
}
