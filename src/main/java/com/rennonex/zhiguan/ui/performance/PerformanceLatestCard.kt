/*
 * Renders the latest employee performance record as a column section: a header with a grade tag,
 * six key-value lines, then payment and overall-score progress bars. The month state is read only
 * to fill the period when the record has none. Both bars treat their values as fractions,
 * rescaling anything above 1.
 */
package com.rennonex.zhiguan.ui.performance

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.EmployeePerformanceRecord
import com.rennonex.zhiguan.ui.kit.ZKV
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.theme.TH3
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZPurple
import com.rennonex.zhiguan.ui.theme.ZSuccess

@Composable
internal fun ColumnScope.PerformanceLatestCard(latest: EmployeePerformanceRecord, month: MutableState<String>) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("本期指标", color = ZInk, style = TH3, modifier = Modifier.weight(1f))
        // gradeOf returns a pair whose first element is the tag text and second its tone.
        val grade = gradeOf(latest.performanceScore)
        ZTag(grade.first, grade.second)
    }
    Spacer(Modifier.height(12.dp))
    // A missing period falls back to the currently selected month.
    ZKV("考核周期", latest.period ?: month.value, divider = true)
    ZKV("合同金额", Fmt.money(latest.contractAmount), divider = true)
    ZKV("回款金额", Fmt.money(latest.paymentAmount), divider = true)
    ZKV("回款率", percent(latest.paymentRate), divider = true)
    ZKV("交付质量", score(latest.deliveryQuality), divider = true)
    ZKV("综合得分", score(latest.performanceScore))
    Spacer(Modifier.height(12.dp))
    // Values above 1 are treated as percentages and scaled to 0..1
    val paymentPct = (latest.paymentRate ?: 0.0).toFloat().let { if (it > 1f) it / 100f else it }
    LabeledProgress("回款进度", paymentPct, ZSuccess)
    Spacer(Modifier.height(10.dp))
    // The score is rescaled the same way: 85 becomes 0.85, 0.9 stays 0.9, and a null score gives
    // an empty bar.
    val scorePct = (latest.performanceScore ?: 0.0).toFloat().let { if (it > 1f) it / 100f else it }
    LabeledProgress("综合达成", scorePct, ZPurple)
}
