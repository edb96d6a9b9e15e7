/*
 * Confirms one payslip through the payroll repository and reports the outcome through the toast,
 * reload and busy states passed in.
 */
package com.rennonex.zhiguan.ui.payroll

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos

internal class PayslipConfirmTask(
    private val id: String,
    private val toast: MutableState<String>,
    private val reload: MutableIntState,
    private val busy: MutableState<Boolean>,
) {
    suspend fun execute() {
        try {
            Repos.Payroll.confirm(id)
            toast.value = "已确认工资条"
            // Reached only when confirm does not throw, so a failed call leaves the reload counter
            // unchanged.
            reload.intValue += 1
        } catch (e: Exception) {
            toast.value = e.displayMessage()
        } finally {
            // Runs after success and failure alike, so busy is always cleared.
            busy.value = false
        }
    }
}
