/*
 * Deletes a tax deduction record through the payroll repository and reports the outcome in the
 * shared toast state.
 */
package com.rennonex.zhiguan.ui.payroll

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.rennonex.zhiguan.data.remote.TaxDeductionRecord
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos

internal suspend fun deleteTaxRecord(
    record: TaxDeductionRecord,
    toast: MutableState<String>,
    reload: MutableIntState,
) {
    try {
        Repos.Payroll.deleteTax(record.id ?: "")
        // Runs only if deleteTax does not throw; on an exception the catch sets the toast instead
        // and reload stays unchanged.
        toast.value = "已删除"
        reload.intValue++
    } catch (e: Exception) {
        toast.value = e.displayMessage()
    }
}
