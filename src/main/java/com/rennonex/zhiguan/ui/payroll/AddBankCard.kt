/*
 * Sends a new bank card for the current employee, built from the form's Compose state, through the
 * payroll repository. On success it shows a toast, clears the form and the adding flag, and
 * increments the reload counter. On failure only the toast changes. busy is reset whatever the
 * outcome.
 */
package com.rennonex.zhiguan.ui.payroll

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.rennonex.zhiguan.data.remote.BankPayload
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos

internal suspend fun addBankCard(
    accountNo: MutableState<String>,
    bankName: MutableState<String>,
    accountName: MutableState<String>,
    setDefault: MutableState<Boolean>,
    toast: MutableState<String>,
    adding: MutableState<Boolean>,
    reload: MutableIntState,
    busy: MutableState<Boolean>,
) {
    try {
        // Keeps the first and last four digits, e.g. "6222020012345678" becomes "6222 **** ****
        // 5678"; a number shorter than four characters appears whole on both sides.
        val masked = "${accountNo.value.take(4)} **** **** ${accountNo.value.takeLast(4)}"
        // Names are trimmed but the account number is sent raw next to its masked form; the
        // default flag goes as 1 or 0.
        Repos.Payroll.createBank(BankPayload(Repos.employeeId(), bankName.value.trim(), accountName.value.trim(), accountNo.value, masked, if (setDefault.value) 1 else 0))
        toast.value = "已新增银行卡"; adding.value = false; bankName.value = ""; accountName.value = ""; accountNo.value = ""; setDefault.value = false
        reload.value++
    } catch (e: Exception) {
        toast.value = e.displayMessage()
    } finally {
        busy.value = false
    }
}
