/*
 * Renders the body of an application-detail sheet from a nullable UiState holder: null or loading
 * shows a spinner, failure shows an error whose retry bumps the reload counter, and success lays
 * out key fields, the filled-in form and an approval timeline. Form field names and values sit in
 * state keyed on the instance and are filled by syncFormState from a LaunchedEffect, so
 * applyFormPairs sees empty maps until it sets them. The caller owns both holders.
 */
package com.rennonex.zhiguan.ui.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.data.remote.MyApplicationDetail
import com.rennonex.zhiguan.data.remote.WorkflowTaskHistory
import com.rennonex.zhiguan.ui.kit.TimelineStep
import com.rennonex.zhiguan.ui.kit.ZError
import com.rennonex.zhiguan.ui.kit.ZKV
import com.rennonex.zhiguan.ui.kit.ZLoading
import com.rennonex.zhiguan.ui.kit.ZSection
import com.rennonex.zhiguan.ui.kit.ZTimeline
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.todo.actionLabel
import com.rennonex.zhiguan.ui.todo.displayActor

/** "我的申请"的申请详情弹窗的主体内容,由 [MyApplicationsScreen] 弹出. */
@Composable
internal fun ColumnScope.MyApplicationsSheetContent(
    detailUi: MutableState<UiState<MyApplicationDetail>?>,
    detailReload: MutableIntState,
) {
    when (val du = detailUi.value) {
        // Null shares the Loading branch, so the sheet shows a spinner before any result has been
        // stored.
        null, is UiState.Loading -> Box(Modifier.height(200.dp)) { ZLoading("正在读取详情…") }
        is UiState.Failed -> Box(Modifier.height(240.dp)) { ZError(du.message) { detailReload.intValue++ } }
        is UiState.Empty -> Unit
        is UiState.Success -> {
            val inst = du.data.instance
            // 表单字段名与取值,随申请实例变化而重置,由 LaunchedEffect 异步填充
            val namesState = remember(inst) { mutableStateOf(emptyMap<String, String>()) }
            val valuesState = remember(inst) { mutableStateOf(emptyMap<String, String>()) }
            val formNames = namesState.value
            val formValues = valuesState.value
            // These setters wrap the state writes so syncFormState can fill the maps without being
            // handed the MutableState objects.
            val setFormNames = { m: Map<String, String> -> namesState.value = m }
            val setFormValues = { m: Map<String, String> -> valuesState.value = m }
            // Keyed on inst, so a new instance restarts the sync while recompositions with the
            // same instance do not; remember(inst) above resets both maps to empty at that same
            // change.
            LaunchedEffect(inst) { syncFormState(setFormNames, setFormValues) }
            // The 520dp cap keeps a long application from growing the sheet; content beyond it
            // scrolls instead.
            Column(
                Modifier
                    .heightIn(max = 520.dp)
                    .verticalScroll(rememberScrollState()),
            ) {
                // 关键字段
                ZKV("申请类型", applyTypeName(inst?.workflowName, inst?.businessType, inst?.workflowCode))
                ZKV("状态", Fmt.approvalStatusLabel(inst?.status))
                ZKV("当前节点", Fmt.workflowNodeLabel(inst?.currentNodeName).ifBlank { "—" })
                // startedAt wins and createdAt is used only when startedAt is null, not when it is
                // blank.
                ZKV("发起时间", Fmt.shortTime(inst?.startedAt ?: inst?.createdAt))
                // The completion row appears only for a non-null, non-blank completedAt.
                inst?.completedAt?.takeIf { it.isNotBlank() }
                    ?.let { ZKV("完成时间", Fmt.shortTime(it)) }

                // 用户实际填写的表单内容
                val pairs = applyFormPairs(inst?.variables, formNames, formValues)
                // With no pairs, the heading and spacer are skipped too.
                if (pairs.isNotEmpty()) {
                    Spacer(Modifier.height(6.dp))
                    ZSection("申请内容")
                    pairs.forEach { (label, value) -> ZKV(label, value, multiline = true) }
                }

                // 流转时间线
                Spacer(Modifier.height(6.dp))
                ZSection("审批记录")
                // Null histories count as empty, so the placeholder text shows instead of a
                // timeline.
                val hist: List<WorkflowTaskHistory> = du.data.histories ?: emptyList()
                if (hist.isEmpty()) {
                    Text("暂无流转记录", style = TSmall, color = ZMut)
                } else {
                    // Each history becomes a step marked done; listOfNotNull drops null parts
                    // before the " · " join, so a null comment leaves just the actor text.
                    ZTimeline(
                        hist.map { h ->
                            TimelineStep(
                                title = actionLabel(h.action),
                                time = Fmt.shortTime(h.createdAt),
                                sub = listOfNotNull(displayActor(h.operator), h.comment).joinToString(" · "),
                                done = true,
                            )
                        },
                    )
                }
                Spacer(Modifier.height(8.dp))
            }
        }
    }
}
