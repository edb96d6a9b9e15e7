/*
 * Renders the sample receiving fields: text inputs for test items, standards and storage location,
 * then a chip row for storage condition. Each control reads one caller-owned MutableState and
 * writes each edit straight back, so the state holder always has the form's current values.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rennonex.zhiguan.ui.kit.ZChips
import com.rennonex.zhiguan.ui.kit.ZField
import com.rennonex.zhiguan.ui.kit.ZFormLabel

/** 样品信息：检测项目 + 标准、存放位置 + 条件 */
internal class SampleReceiveFieldsSection(
    private val testItems: MutableState<String>,
    private val testStandards: MutableState<String>,
    private val location: MutableState<String>,
    private val storageCondition: MutableState<String>,
) {
    /**
     * The ColumnScope receiver arrives as scope, and the fields are laid out in that column in
     * call order.
     */
    @Composable
        operator fun invoke(scope: ColumnScope) {
        ZFormLabel("检测项目")
        // Only this field is multi-line with a 60 minimum height, so several test items can be
        // entered; the other two use their default settings.
        ZField(
            testItems.value, { testItems.value = it },
            placeholder = "如 pH、COD、重金属",
            singleLine = false,
            minHeight = 60,
        )
        Spacer(Modifier.height(12.dp))
        ZFormLabel("检测标准")
        ZField(
            testStandards.value, { testStandards.value = it },
            placeholder = "如 GB/T 5750-2023",
        )
        Spacer(Modifier.height(12.dp))
        ZFormLabel("存放位置")
        ZField(
            location.value, { location.value = it },
            placeholder = "如 A 区 3 号样品柜",
        )
        Spacer(Modifier.height(12.dp))
        ZFormLabel("存储条件")
        // Each option repeats its text as both of the first two Triple elements, with null as the
        // third. The highlighted chip follows storageCondition, which changes here only through
        // onSelect.
        ZChips(
            options = listOf("常温", "冷藏", "冷冻", "避光").map { Triple(it, it, null) },
            selected = storageCondition.value,
            onSelect = { storageCondition.value = it },
        )
    }
}
