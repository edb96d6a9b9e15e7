/*
 * Renders the body of the inspection report detail screen inside a caller's column, choosing
 * loading, error, empty or detail content from the UiState held in ui. The caller owns all the
 * mutable state. Incrementing reload is the retry signal. busy names the action in progress and is
 * blank when idle. The workflow buttons never run an action themselves; they only write a key such
 * as submit or approve into confirmAction for the caller to act on.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.data.remote.InspectionReportRecord
import com.rennonex.zhiguan.ui.kit.ZBanner
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZEmpty
import com.rennonex.zhiguan.ui.kit.ZError
import com.rennonex.zhiguan.ui.kit.ZLoading
import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.kit.ZSecondaryButton
import com.rennonex.zhiguan.ui.kit.ZTone
import com.rennonex.zhiguan.ui.kit.ZTopBar

// 报告详情页内容：按报告状态显示对应的工作流操作
@Composable
internal fun ColumnScope.ReportDetailColumnContent(
    nav: NavHostController,
    ui: MutableState<UiState<InspectionReportRecord>>,
    reload: MutableIntState,
    id: String,
    busy: MutableState<String>,
    confirmAction: MutableState<String?>,
) {
    ZTopBar(title = "报告详情", onBack = { nav.popBackStack() })
    // Retry only increments the reload counter, so refetching depends on whatever observes it.
    when (val s = ui.value) {
        is UiState.Loading -> ZLoading("正在读取报告…")
        is UiState.Failed -> ZError(s.message) { reload.intValue++ }
        is UiState.Empty -> ZEmpty(title = "报告不存在", hint = "该报告可能已被删除")
        is UiState.Success -> {
            val r = s.data
            // weight(1f) works because this function extends ColumnScope; it gives the scrolling
            // body whatever height remains below the top bar.
            Column(
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 18.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Spacer(Modifier.height(12.dp))
                ZCard(padding = 16.dp) { with(ReportHeaderRow(r)) { Content() } }
                Spacer(Modifier.height(12.dp))
                ZCard(padding = 16.dp) { with(ReportFlowTimeline(r)) { Content() } }

                Spacer(Modifier.height(16.dp))
                // Status is lowercased, so Draft and DRAFT both match, and a null status counts as
                // draft. Any value not listed, for example delivered, falls to the else branch and
                // shows the completed banner.
                when (r.status?.lowercase()) {
                    // Each button is enabled only while busy is blank, so one running action
                    // disables all of them. Only the button whose key equals busy shows loading;
                    // with busy = approve, the approve button spins.
                    null, "draft" -> ZPrimaryButton(
                        text = "提交审核", loading = busy.value == "submit", enabled = busy.value.isBlank()
                    ) { confirmAction.value = "submit" }
                    "pending", "reviewing", "submitted" -> ZPrimaryButton(
                        text = "审核通过", loading = busy.value == "approve", enabled = busy.value.isBlank()
                    ) { confirmAction.value = "approve" }
                    "approved", "passed" -> {
                        ZPrimaryButton(
                            text = "签发报告", loading = busy.value == "sign", enabled = busy.value.isBlank()
                        ) { confirmAction.value = "sign" }
                        // The route below URL-encodes id, title and number so that spaces or
                        // ampersands cannot split the query. A missing name falls back to 检验报告 and
                        // a missing number to an empty string.
                        Spacer(Modifier.height(10.dp))
                        // 进入签章页
                        ZSecondaryButton(
                            "去签署（在线签章 / 手写签名）",
                            modifier = Modifier.fillMaxWidth(),
                            onClick = {
                                val rid = android.net.Uri.encode(id)
                                nav.navigate(
                                    "sign_detail/inspection/$rid?title=${android.net.Uri.encode(r.reportName ?: "检验报告")}&no=${android.net.Uri.encode(r.reportNo ?: "")}"
                                )
                            },
                        )
                    }
                    "signed" -> ZPrimaryButton(
                        text = "交付确认", loading = busy.value == "deliver", enabled = busy.value.isBlank()
                    ) { confirmAction.value = "deliver" }
                    else -> ZBanner("该报告已完成全部流转。", tone = ZTone.Green)
                }

                // Bottom spacing keeps the last button clear of the scroll end.
                Spacer(Modifier.height(20.dp))
            }
        }
    }
}
