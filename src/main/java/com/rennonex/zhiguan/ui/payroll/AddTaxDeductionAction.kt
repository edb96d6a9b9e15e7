/*
 * Builds a tax deduction payload from text form state, sends it through the payroll repository,
 * and reports the outcome through shared Compose state. Success shows a toast, closes the add
 * form, clears the amount and bumps the reload counter, while any exception shows its display
 * message instead. The busy flag is only ever cleared here.
 */
package com.rennonex.zhiguan.ui.payroll

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.rennonex.zhiguan.data.remote.TaxDeductionPayload
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos

internal class AddTaxDeductionAction(
    private val year: Int,
    private val type: MutableState<String>,
    private val amount: MutableState<String>,
    private val startMonth: MutableState<String>,
    private val endMonth: MutableState<String>,
    private val toast: MutableState<String>,
    private val adding: MutableState<Boolean>,
    private val reload: MutableIntState,
    private val busy: MutableState<Boolean>,
) {
    suspend fun addTax() {
        try {
            val empId = Repos.employeeId()
            val payload = TaxDeductionPayload(
                employeeId = empId,
                taxYear = year,
                deductionType = type.value,
                monthlyAmount = amount.value.toDoubleOrNull(),
                // A blank or invalid start month falls back to January
                startMonth = startMonth.value.toIntOrNull() ?: 1,
                endMonth = endMonth.value.toIntOrNull(),
            )
            Repos.Payroll.createTax(payload)
            toast.value = "已新增"
            adding.value = false
            // Only the amount is reset, so the type and months carry over to the next entry.
            amount.value = ""
            // Changing the counter's value is what lets anything keyed on it reload.
            reload.intValue = reload.intValue + 1
        } catch (e: Exception) {
            // On failure the form stays open with its inputs kept.
            toast.value = e.displayMessage()
        } finally {
            busy.value = false
        }
    }
}
