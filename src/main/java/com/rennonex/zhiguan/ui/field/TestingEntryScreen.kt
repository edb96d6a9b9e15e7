/*
 * Raw-data entry for one testing task. The task's template lists the fields: each non-derived
 * field gets an input held in a state map, and each derived field shows the value from the last
 * preview. "预判结果" and "提交数据" each launch a coroutine with the current fields and values, and
 * buildJson turns those values into JSON. The previewing and busy flags disable their buttons
 * while a request is out.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.google.gson.JsonObject
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.data.remote.RawDataPreview
import com.rennonex.zhiguan.data.remote.RawDataTemplateField
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZEmpty
import com.rennonex.zhiguan.ui.kit.ZError
import com.rennonex.zhiguan.ui.kit.ZField
import com.rennonex.zhiguan.ui.kit.ZFormLabel
import com.rennonex.zhiguan.ui.kit.ZLoading
import com.rennonex.zhiguan.ui.kit.ZPage
import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.kit.ZSecondaryButton
import com.rennonex.zhiguan.ui.kit.ZToastAuto
import com.rennonex.zhiguan.ui.kit.ZTopBar
import com.rennonex.zhiguan.ui.kit.rememberRemote
import com.rennonex.zhiguan.ui.theme.TBody
import com.rennonex.zhiguan.ui.theme.ZInk
import kotlinx.coroutines.launch

/**
 * 录入值 -> 键值对 JSON 字符串：只取非派生字段，空白值不写；能解析为数字的按数字写。
 */
internal fun buildJson(fields: List<RawDataTemplateField>, values: Map<String, String>): String {
    // Fields a, b (derived) and c with values a = " 12 ", b = "3" and c = "ok" give
    // {"a":12.0,"c":"ok"}. b is dropped as derived, and a is trimmed and written as a number.
    val o = JsonObject()
    // Fields with a blank key are skipped; a null derived counts as an input field.
    fields.filter { it.derived != true && it.key.isNotBlank() }.forEach { f ->
        val v = values[f.key]?.trim().orEmpty()
        if (v.isEmpty()) return@forEach
        val n = v.toDoubleOrNull()
        if (n != null) o.addProperty(f.key, n) else o.addProperty(f.key, v)
    }
    return o.toString()
}

/** 检测录入：按任务的原始数据模板录入，先预判再提交。 */
@Composable
fun TestingEntryScreen(nav: NavHostController, taskId: String) {
    val scope = rememberCoroutineScope()
    var reload by remember { mutableIntStateOf(0) }
    // The template reloads when the task id changes or the error retry bumps reload.
    val ui by rememberRemote(taskId, reload) { Repos.Testing.template(taskId) }
    // Entered values survive a template reload, since this state is remembered without keys.
    val values = remember { mutableStateMapOf<String, String>() }
    val preview = remember { mutableStateOf<RawDataPreview?>(null) }
    val previewing = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val toast = remember { mutableStateOf("") }

    ZPage {
        ZTopBar("检测录入", onBack = { nav.popBackStack() })
        when (val s = ui) {
            is UiState.Loading -> ZLoading("正在读取录入模板…")
            is UiState.Failed -> ZError(s.message) { reload++ }
            is UiState.Empty -> ZEmpty("暂无录入模板")
            is UiState.Success -> {
                val template = s.data
                val fields = template.fields.orEmpty()
                Column(
                    Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 18.dp)
                ) {
                    Spacer(Modifier.height(12.dp))
                    ZCard(padding = 16.dp, content = summaryContent(template, fields))
                    Spacer(Modifier.height(12.dp))
                    ZCard(padding = 16.dp) {
                        fields.forEach { f ->
                            val derived = f.derived == true
                            ZFormLabel(f.label ?: f.key, required = f.required == true, hint = if (derived) "自动计算" else null)
                            if (derived) {
                                // Shows the computed value from the latest preview with two
                                // decimals, or "—" until a preview returns one for this key.
                                Text(preview.value?.computed?.get(f.key)?.let { Fmt.number(it, 2) } ?: "—", color = ZInk, style = TBody)
                            } else {
                                ZField(
                                    values[f.key].orEmpty(), { values[f.key] = it }, "请输入",
                                    keyboardType = if (f.type == "number") KeyboardType.Decimal else KeyboardType.Text,
                                )
                            }
                        }
                    }
                    preview.value?.let { p ->
                        Spacer(Modifier.height(12.dp))
                        // Shown only while a preview is stored.
                        ZCard(padding = 16.dp) { PreviewResult(p) }
                    }
                    Spacer(Modifier.height(16.dp))
                    ZSecondaryButton("预判结果", Modifier.fillMaxWidth(), enabled = !previewing.value) {
                        // Set before launching so the button is disabled at once; refreshPreview
                        // receives the flag.
                        previewing.value = true
                        scope.launch { refreshPreview(taskId, fields, values, preview, toast, previewing) }
                    }
                    Spacer(Modifier.height(10.dp))
                    ZPrimaryButton("提交数据", enabled = !busy.value, loading = busy.value) {
                        // Submit works the same way: busy disables the button and shows its
                        // spinner while submitTestingEntry runs, and that call also gets nav.
                        busy.value = true
                        scope.launch { submitTestingEntry(taskId, fields, values, nav, toast, busy) }
                    }
                    Spacer(Modifier.height(20.dp))
                }
            }
        }
    }
    ZToastAuto(toast.value)
}
