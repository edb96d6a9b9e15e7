/*
 * Draws one row per employee performance record, with no cap, showing contract amount, payment
 * rate and a score tag, with dividers only between rows.
 */
package com.rennonex.zhiguan.ui.performance

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.EmployeePerformanceRecord
import com.rennonex.zhiguan.ui.kit.ZDivider
import com.rennonex.zhiguan.ui.kit.ZListRow
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZTone

@Composable
internal fun ColumnScope.EmployeeListCard(records: List<EmployeePerformanceRecord>) {
    // When both the contract amount and the payment rate are null, the joined subtitle is blank
    // and falls back to a dash.
    records.forEachIndexed { i, item ->
        ZListRow(
            item.period ?: "—",
            listOfNotNull(
                item.contractAmount?.let { "合同 ${Fmt.money(it)}" },
                item.paymentRate?.let { "回款 ${percent(it)}" },
            ).joinToString(" · ").ifBlank { "—" },
            trailing = { ZTag(score(item.performanceScore), ZTone.Purple) },
        )
        // The final row gets no divider, so a single record draws none.
        if (i < records.lastIndex) ZDivider()
    }
}
