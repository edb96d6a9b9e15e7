/*
 * Renders an input form from a list of template fields. Each field with a usable key gets a label
 * plus either an editable input bound to the shared values map or a disabled input that shows the
 * last preview's computed value. Any edit clears previewState, so derived fields show the fallback
 * text until refreshPreview stores a new preview.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.rennonex.zhiguan.data.remote.RawDataPreview
import com.rennonex.zhiguan.data.remote.RawDataTemplateField
import com.rennonex.zhiguan.ui.kit.ZField
import com.rennonex.zhiguan.ui.kit.ZFormLabel

/** 结构化字段表单：字段列表（派生字段只读展示） */
@Composable
fun ColumnScope.FieldsContent(
    fields: List<RawDataTemplateField>,
    values: SnapshotStateMap<String, String>,
    previewState: MutableState<RawDataPreview?>,
) {
    for (f in fields) {
        val key = f.key
        // Fields with a null or blank key are skipped entirely, with no label or spacer.
        if (key.isNullOrBlank()) continue
        ZFormLabel(f.label ?: key, f.required == true)
        if (f.derived == true) {
            val p = previewState.value
            // If computed maps "total" to 12.5, this shows "12.5"; a null preview or a missing key
            // shows the fallback text.
            val calcText = p?.computed?.get(key)?.toString() ?: "由系统计算"
            ZField(value = calcText, onValueChange = {}, enabled = false)
        } else {
            // A key with no entry yet shows as empty; the map only gains the entry on the first
            // edit.
            val value = values[key] ?: ""
            ZField(
                value = value,
                onValueChange = { v ->
                    values[key] = v
                    previewState.value = null   // 改字段后预判过期
                },
                placeholder = "请输入${f.label ?: key}",
                keyboardType = if (f.type == "number") KeyboardType.Decimal else KeyboardType.Text,
            )
        }
        Spacer(Modifier.height(12.dp))
    }
}
