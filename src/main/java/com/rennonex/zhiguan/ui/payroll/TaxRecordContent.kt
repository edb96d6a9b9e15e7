/*
 * Draws the body of one tax deduction record inside a column. A row holds the type label, the
 * monthly amount with its month range, and a status tag, and a delete action sits below it.
 * Tapping delete launches deleteTaxRecord in the caller's scope with the toast and reload state
 * passed in.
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
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.TaxDeductionRecord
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
internal fun ColumnScope.TaxRecordContent(
    scope: CoroutineScope,
    record: TaxDeductionRecord,
    toast: MutableState<String>,
    reload: MutableIntState,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(taxTypeLabel(record.deductionType), style = TBodyStrong, color = ZInk)
            Spacer(Modifier.height(4.dp))
            Text(
                "每月 ${Fmt.money(record.monthlyAmount)} · ${record.startMonth ?: 1}-${record.endMonth ?: 12} 月",
                style = TSmall, color = ZMut,
            )
        }
        // Only the exact status "active" gets the green tag; any other value, including null, gets
        // the gray one.
        ZTag(
            if (record.status == "active") "生效中" else "已停用",
            if (record.status == "active") ZTone.Green else ZTone.Gray,
        )
    }
    Spacer(Modifier.height(10.dp))
    Text("删除", color = ZDanger, fontSize = 12.sp,
        modifier = Modifier.clickable { scope.launch { deleteTaxRecord(record, toast, reload) } })
}
