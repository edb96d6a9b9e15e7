/*
 * Renders one bank card with its bank name, holder, masked account number, an optional default tag
 * and an unbind action. Unbinding runs in the caller's coroutine scope and calls the payroll
 * repository with the card id. It writes the outcome to the shared toast state, and only on
 * success increments the reload counter the caller can watch to refetch.
 */
package com.rennonex.zhiguan.ui.payroll

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rennonex.zhiguan.data.remote.EmployeeBankRecord
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZTone
import com.rennonex.zhiguan.ui.theme.TBodyStrong
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZDanger
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.BankCardContent(
    scope: CoroutineScope,
    item: EmployeeBankRecord,
    toast: MutableState<String>,
    reload: MutableIntState,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            // A null bank name falls back to the generic label.
            Text(item.bankName ?: "银行卡", color = ZInk, style = TBodyStrong)
            Spacer(Modifier.height(4.dp))
            Text("${item.accountName.orEmpty()} ${item.accountNoMask.orEmpty()}", color = ZMut, style = TSmall)
        }
        // Only the value 1 marks the default card; null or any other value shows no tag.
        if (item.isDefault == 1) ZTag("默认", ZTone.Purple)
    }
    Spacer(Modifier.height(10.dp))
    // 解绑成功后提示并触发列表刷新
    Text("解绑", modifier = Modifier.clickable {
        scope.launch {
            try {
                // A null id is sent as an empty string rather than skipping the call.
                Repos.Payroll.deleteBank(item.id.orEmpty())
                toast.value = "已解绑"
                // Bumping the counter, e.g. from 3 to 4, is the refresh signal; a failed delete
                // never reaches this line.
                reload.intValue++
            } catch (e: Exception) {
                toast.value = e.displayMessage()
            }
        }
    }, color = ZDanger, fontSize = 12.sp)
}
