/*
 * Renders the sample-receiving fields into the caller's Column: commission selector, sample name,
 * sample type chips, and quantity with unit. The owner passes in every piece of state as a
 * MutableState and keeps it; this class only reads and writes it. The owner loads the commission
 * list, and the picker opens when showCommissionPicker becomes true.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.rennonex.zhiguan.ui.kit.ZChips
import com.rennonex.zhiguan.ui.kit.ZField
import com.rennonex.zhiguan.ui.kit.ZFormLabel
import com.rennonex.zhiguan.ui.kit.ZSelectRow

// 收样表单卡片内容：委托单、样品名称、样品类型、数量与单位
internal class SampleReceiveFormColumn(
    private val types: List<Pair<String, String>>,
    private val commissionLabel: androidx.compose.runtime.MutableState<String>,
    private val loadingCommissions: androidx.compose.runtime.MutableState<Boolean>,
    private val commissions: androidx.compose.runtime.MutableState<List<Pair<String, String>>>,
    private val showCommissionPicker: androidx.compose.runtime.MutableState<Boolean>,
    private val sampleName: androidx.compose.runtime.MutableState<String>,
    private val sampleType: androidx.compose.runtime.MutableState<String>,
    private val quantity: androidx.compose.runtime.MutableState<String>,
    private val unit: androidx.compose.runtime.MutableState<String>,
) {
    @androidx.compose.runtime.Composable
    operator fun androidx.compose.foundation.layout.ColumnScope.invoke() {
        ZFormLabel("委托单", required = true)
        // Reading through delegates subscribes this composable, so changes made by the owner
        // trigger recomposition.
        val label by commissionLabel
        val loading by loadingCommissions
        val options by commissions
        // 只有存在可选委托单时才打开选择器
        ZSelectRow("委托单", label, placeholder = when {
            // Loading is checked first, so an empty list during loading shows the loading text,
            // not the empty text.
            loading -> "正在读取委托单…"
            options.isEmpty() -> "暂无可收样委托单"
            else -> "请选择委托单"
        }) { if (options.isNotEmpty()) showCommissionPicker.value = true }
        Spacer(Modifier.height(12.dp))

        ZFormLabel("样品名称", required = true)
        // The var delegate writes each edit straight into the shared state, so the owner sees it
        // at once.
        var sn by sampleName; ZField(sn, { sn = it }, "请输入样品名称")
        Spacer(Modifier.height(12.dp))

        ZFormLabel("样品类型")
        var st by sampleType
        ZChips(types.map { Triple(it.first, it.second, null) }, st, { st = it })
        Spacer(Modifier.height(12.dp))

        // Weights 2:1 give quantity two thirds of the row width left after the 10dp gap.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(2f)) {
                ZFormLabel("数量")
                // The decimal keyboard is only a hint; quantity stays a String and is not
                // validated here.
                var q by quantity; ZField(q, { q = it }, "0", keyboardType = KeyboardType.Decimal)
            }
            Column(Modifier.weight(1f)) {
                ZFormLabel("单位")
                var u by unit; ZField(u, { u = it }, "件")
            }
        }
    }
}
