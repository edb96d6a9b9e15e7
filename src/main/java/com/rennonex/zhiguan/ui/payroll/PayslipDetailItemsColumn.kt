/*
 * Renders the payslip's line items under a heading, one ZListRow per record, with each trailing
 * slot drawn by a PayslipDetailAmountRow that shares the same revealed state.
 */
package com.rennonex.zhiguan.ui.payroll

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.PayrollItemValueRecord
import com.rennonex.zhiguan.ui.kit.ZDivider
import com.rennonex.zhiguan.ui.kit.ZListRow
import com.rennonex.zhiguan.ui.theme.TH3
import com.rennonex.zhiguan.ui.theme.ZInk

internal class PayslipDetailItemsColumn(
    private val values: List<PayrollItemValueRecord>,
    private val revealed: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Text("明细项", color = ZInk, style = TH3)
        Spacer(Modifier.height(8.dp))
        values.forEachIndexed { index, item ->
            ZListRow(
                item.itemNameSnapshot ?: item.itemCodeSnapshot ?: "项目",
                Fmt.payslipItemTypeLabel(item.itemType),
                trailing = { PayslipDetailAmountRow(item, revealed)(this@ZListRow) },
            )
            // Dividers go only between rows, so three items get two dividers, and an empty list
            // shows just the heading and spacer.
            if (index < values.lastIndex) ZDivider()
        }
    }
}
