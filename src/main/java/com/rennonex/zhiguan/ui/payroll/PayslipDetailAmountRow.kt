/*
 * Draws the trailing amount for one payslip line, hiding it behind a fixed mask until the shared
 * revealed flag is true.
 */
package com.rennonex.zhiguan.ui.payroll

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.PayrollItemValueRecord
import com.rennonex.zhiguan.ui.theme.ZDanger
import com.rennonex.zhiguan.ui.theme.ZInk

internal class PayslipDetailAmountRow(
    private val record: PayrollItemValueRecord,
    private val revealed: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(
            if (revealed.value) Fmt.money(record.amount) else "****",
            color = if (record.itemType == "deduction") ZDanger else ZInk,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
