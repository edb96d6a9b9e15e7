/*
 * Shows inspection reports and audit records: a report list filtered by status, a report detail
 * screen whose workflow actions need confirming first, and an audit record list with a sheet for
 * creating records. Each list screen keeps a UiState in remembered state and fetches it in a
 * LaunchedEffect keyed on its filter and a reload counter. A retry, a pull to refresh or a
 * successful write bumps that counter, which reruns the fetch. On the detail screen, confirmAction
 * holds the pending action, and confirming the dialog hands it to runAction, which calls the
 * repository, sets a toast and bumps reload. reportStatusLabel and reportStatusTone take the same
 * case-insensitive status strings, so a tag's text and colour agree.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.data.remote.AuditRecord
import com.rennonex.zhiguan.data.remote.InspectionReportRecord
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.common.PhotoUploader
import com.rennonex.zhiguan.ui.kit.ZTone
import com.rennonex.zhiguan.ui.kit.ZPage
import com.rennonex.zhiguan.ui.kit.ZTopBar
import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.kit.ZLoading
import com.rennonex.zhiguan.ui.kit.ZError
import com.rennonex.zhiguan.ui.kit.ZEmpty
import com.rennonex.zhiguan.ui.kit.ZDialog
import com.rennonex.zhiguan.ui.kit.ZChips
import com.rennonex.zhiguan.ui.kit.ZSearchBar
import com.rennonex.zhiguan.ui.kit.ZField
import com.rennonex.zhiguan.ui.kit.ZFormLabel
import com.rennonex.zhiguan.ui.kit.ZSheet
import com.rennonex.zhiguan.ui.kit.rememberZRefresh
import com.rennonex.zhiguan.ui.kit.ZRefreshBox
import com.rennonex.zhiguan.ui.kit.friendlyMessage
import com.rennonex.zhiguan.ui.kit.rememberRemote
import com.rennonex.zhiguan.ui.kit.ZToastAuto
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZDivider
import com.rennonex.zhiguan.ui.kit.ZListRow
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.theme.TBodyStrong
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Unknown statuses are shown as they come from the server.
internal fun reportStatusLabel(status: String?): String = when (status?.lowercase()) {
    "draft" -> "草稿"
    "pending", "submitted", "reviewing" -> "待审核"
    "approved", "passed" -> "已审核"
    "signed" -> "已签发"
    "delivered" -> "已交付"
    "rejected" -> "已驳回"
    else -> status ?: "—"
}

/**
 * Lowercases the status the same way as reportStatusLabel, so "Signed" and "signed" both give
 * Green; "draft", null and any unlisted status fall to Gray.
 */
internal fun reportStatusTone(status: String?): ZTone = when (status?.lowercase()) {
    "pending", "submitted", "reviewing" -> ZTone.Orange
    "approved", "passed", "signed", "delivered" -> ZTone.Green
    "rejected" -> ZTone.Red
    else -> ZTone.Gray
}

@Composable
fun InspectionReportListScreen(nav: NavHostController) {
    // The empty string is the key of the first chip ("全部") and is passed to Repos.Reports.page
    // unchanged, like every other chip key.
    var status by remember { mutableStateOf("") }
    // Only changes to this counter matter: retry and pull to refresh increment it to restart the
    // effect with the same filter.
    var reload by remember { mutableIntStateOf(0) }
    val state = remember { mutableStateOf<UiState<List<InspectionReportRecord>>>(UiState.Loading) }
    // The effect restarts whenever the chip selection or the reload counter changes, and Compose
    // cancels the previous run when it does.
    LaunchedEffect(status, reload) {
        // Resetting to Loading first makes the when below replace the list, including the refresh
        // box, with the loading view during every refetch.
        state.value = UiState.Loading
        state.value = try {
            UiState.Success(Repos.Reports.page(status).items)
        } catch (e: Exception) {
            UiState.Failed(e.friendlyMessage("检验报告"))
        }
    }
    // Gets the current state and a callback that bumps reload, so a pull gesture reruns the same
    // fetch as the retry button.
    val refresh = rememberZRefresh(state.value) { reload += 1 }
    ZPage {
        ZTopBar("检验报告", onBack = { nav.popBackStack() }, subtitle = "审核、签发与交付确认")
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 18.dp),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
        ) {
            Spacer(Modifier.height(12.dp))
            // Each Triple is key, label and a null third value; ZChips marks the chip whose key
            // equals status and reports the tapped key back.
            val filters = listOf(
                Triple("", "全部", null),
                Triple("pending", "待审核", null),
                Triple("approved", "已审核", null),
                Triple("delivered", "已交付", null),
            )
            ZChips(filters, status) { status = it }
            Spacer(Modifier.height(10.dp))
            val ui = state.value
            // A Success with an empty list shows the same empty view as UiState.Empty, so both
            // cases look identical to the user.
            when (ui) {
                is UiState.Loading -> ZLoading("正在读取报告…")
                is UiState.Failed -> ZError(ui.message, onRetry = { reload += 1 })
                is UiState.Empty -> ZEmpty("暂无检验报告", "当前筛选条件下没有报告")
                is UiState.Success -> if (ui.data.isEmpty()) ZEmpty("暂无检验报告", "当前筛选条件下没有报告") else
                    ZRefreshBox(refresh, Modifier.weight(1f)) {
                        // weight(1f) lets the refresh box take all the column height left below
                        // the chips, and the rows scroll inside it.
                        InspectionReportRows(ui.data, nav)
                    }
            }
        }
    }
}

@Composable
fun ReportDetailScreen(nav: NavHostController, id: String) {
    // Kept as a MutableIntState rather than a plain Int, so ReportDetailColumnContent and
    // runAction can both bump it and trigger a refetch.
    val reload = remember { mutableIntStateOf(0) }
    // reload.intValue is passed as a key beside id, so every bump after a successful action asks
    // rememberRemote for a fresh detail.
    val detail = rememberRemote<InspectionReportRecord>(id, reload.intValue) { Repos.Reports.detail(id) }
    val scope = rememberCoroutineScope()
    // Holds the name of the action in progress and is empty when idle; runAction sets it and
    // clears it.
    val busy = remember { mutableStateOf("") }
    val toast = remember { mutableStateOf("") }
    // null means no dialog is shown; the content sets it to an action name such as "sign".
    val confirmAction = remember { mutableStateOf<String?>(null) }

    ZPage {
        ReportDetailColumnContent(nav, detail, reload, id, busy, confirmAction)
    }

    // Drawn after ZPage, so the dialog appears over the page content.
    confirmAction.value?.let { action ->
        val text = when (action) {
            "submit" -> "提交后报告进入审核流程，期间不可修改。"
            "approve" -> "确认该报告审核通过？"
            "sign" -> "签发后报告不可再修改，将进入交付环节。"
            else -> "确认已向客户交付该报告？"
        }
        // confirmAction is cleared before runAction starts, so the dialog closes at once rather
        // than staying open during the request.
        ZDialog("确认操作", text, "确认", onConfirm = {
            confirmAction.value = null
            runAction(scope, busy, id, toast, reload, action)
        }, onDismiss = { confirmAction.value = null })
    }
    ZToastAuto(toast.value)
}

/**
 * Runs one workflow action on the screen's scope and reports the outcome through the shared busy,
 * toast and reload states.
 */
private fun runAction(scope: CoroutineScope, busy: MutableState<String>, id: String, toast: MutableState<String>, reload: MutableIntState, action: String) {
    // Set before launching, so the next recomposition already sees the action as running, even
    // before the coroutine begins.
    busy.value = action
    scope.launch {
        try {
            when (action) {
                "submit" -> Repos.Reports.submit(id)
                "approve" -> Repos.Reports.approve(id)
                "sign" -> Repos.Reports.sign(id)
                "deliver" -> Repos.Reports.deliver(id)
            }
            toast.value = when (action) {
                "submit" -> "已提交审核"
                "approve" -> "审核已通过"
                "sign" -> "报告已签发"
                else -> "交付已确认"
            }
            // Bumped only on success, so the detail refetches and shows the new status; after a
            // failure the current record stays on screen.
            reload.intValue += 1
        } catch (e: Exception) {
            // Failures in actions use displayMessage, while list loads use friendlyMessage with a
            // subject label.
            toast.value = e.displayMessage()
        } finally {
            // Cleared in finally, so busy returns to idle after both success and failure.
            busy.value = ""
        }
    }
}

@Composable
fun AuditRecordScreen(nav: NavHostController) {
    val reload = remember { mutableIntStateOf(0) }
    val keyword = remember { mutableStateOf("") }
    val appliedKeyword = remember { mutableStateOf("") }
    val state = remember { mutableStateOf<UiState<List<AuditRecord>>>(UiState.Loading) }
    LaunchedEffect(appliedKeyword.value, reload.intValue) {
        state.value = UiState.Loading
        state.value = try { UiState.Success(Repos.Audit.records(appliedKeyword.value)) }
        catch (e: Exception) { UiState.Failed(e.friendlyMessage("审核记录")) }
    }
    val refresh = rememberZRefresh(state.value) { reload.intValue += 1 }
    val scope = rememberCoroutineScope()
    val toast = remember { mutableStateOf("") }
    val showNew = remember { mutableStateOf(false) }
    val taskId = remember { mutableStateOf("") }
    // The default is "pass"; these keys match the conclusions that AuditRecordRows turns into
    // labels and tones.
    val result = remember { mutableStateOf("pass") }
    val opinion = remember { mutableStateOf("") }
    val photos = remember { mutableStateOf<List<String>>(emptyList()) }
    // While true, the submit button is disabled and shows a spinner, so a second tap cannot send
    // the record again.
    val saving = remember { mutableStateOf(false) }

    ZPage {
        ZTopBar("审核记录", onBack = { nav.popBackStack() }, actions = {
            Text("＋ 新建", fontSize = 15.sp, fontWeight = FontWeight.Medium,
                modifier = Modifier.clickable { showNew.value = true }.padding(6.dp))
        })
        Column(Modifier.fillMaxSize().padding(horizontal = 18.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Spacer(Modifier.height(12.dp))
            ZSearchBar(keyword.value, { keyword.value = it; appliedKeyword.value = it }, "搜索审核记录")
            Spacer(Modifier.height(10.dp))
            val ui = state.value
            when (ui) {
                is UiState.Loading -> ZLoading("正在读取审核记录…")
                is UiState.Failed -> ZError(ui.message, onRetry = { reload.intValue += 1 })
                is UiState.Empty -> ZEmpty("暂无审核记录", "完成审核后记录会显示在这里")
                is UiState.Success -> if (ui.data.isEmpty()) ZEmpty("暂无审核记录", "完成审核后记录会显示在这里") else
                    ZRefreshBox(refresh, Modifier.weight(1f)) {
                        AuditRecordRows(ui.data)
                    }
            }
        }
    }

    // Dismissing the sheet only sets showNew to false; the fields live in this screen's state, so
    // a reopened sheet still holds the draft.
    if (showNew.value) {
        ZSheet("新建审核记录", { showNew.value = false }) {
            // The height cap of 520 dp plus vertical scroll keeps the long form scrollable inside
            // the sheet.
            Column(Modifier.heightIn(max = 520.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                ZFormLabel("审核任务 ID", required = true)
                ZField(taskId.value, { taskId.value = it }, "请输入或粘贴任务 ID")
                Spacer(Modifier.height(12.dp))
                ZFormLabel("审核结论")
                val resultOptions = listOf(
                    Triple("pass", "通过", null),
                    Triple("reject", "不通过", null),
                    Triple("conditional", "有条件通过", null),
                )
                ZChips(resultOptions, result.value) { result.value = it }
                Spacer(Modifier.height(12.dp))
                ZFormLabel("审核意见")
                ZField(opinion.value, { opinion.value = it }, "填写审核意见与整改要求", singleLine = false, minHeight = 72)
                Spacer(Modifier.height(12.dp))
                ZFormLabel("现场照片")
                // The photo list holds strings that are sent as attachments on submit; upload
                // messages go to the shared toast.
                PhotoUploader(photos.value, { photos.value = it }, "audit-record", onToast = { toast.value = it })
                Spacer(Modifier.height(16.dp))
                // Task ID and opinion are checked before saving is set, so a blank field only
                // shows a toast and sends no request.
                ZPrimaryButton("提交记录", enabled = !saving.value, loading = saving.value, onClick = {
                    if (taskId.value.isBlank()) { toast.value = "请填写审核任务 ID"; return@ZPrimaryButton }
                    if (opinion.value.isBlank()) { toast.value = "请填写审核意见"; return@ZPrimaryButton }
                    saving.value = true
                    scope.launch {
                        try {
                            // taskId is trimmed before sending, but the opinion is sent exactly as
                            // typed.
                            Repos.Audit.submit(
                                taskId = taskId.value.trim(), auditResult = result.value, auditOpinion = opinion.value,
                                attachments = photos.value,
                            )
                            toast.value = "审核记录已提交"
                            // Clears the task ID, opinion and photos after success; result keeps
                            // the last chosen conclusion.
                            taskId.value = ""; opinion.value = ""; photos.value = emptyList()
                            showNew.value = false
                            // Refetches with the current appliedKeyword, so the new record shows
                            // up if it matches the search.
                            reload.intValue += 1
                        } catch (e: Exception) {
                            toast.value = e.displayMessage()
                        } finally {
                            saving.value = false
                        }
                    }
                })
                Spacer(Modifier.height(12.dp))
            }
        }
    }
    ZToastAuto(toast.value)
}

/** 报告列表：可滚动的卡片，点开进入报告详情。 */
@Composable
private fun InspectionReportRows(list: List<InspectionReportRecord>, nav: NavHostController) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        list.forEach { r ->
            ZCard(padding = 14.dp, onClick = { nav.navigate("report_detail/${android.net.Uri.encode(r.id.orEmpty())}") }) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(r.reportName ?: "检验报告", color = ZInk, style = TBodyStrong, modifier = Modifier.weight(1f))
                    ZTag(reportStatusLabel(r.status), reportStatusTone(r.status))
                }
                Spacer(Modifier.height(4.dp))
                // Keeps only the non-null parts, e.g. a reportNo "R-1" with no project name and a
                // createdAt gives "R-1 · " followed by the short time.
                Text(listOfNotNull(r.reportNo, r.projectName, r.createdAt?.let { Fmt.shortTime(it) }).joinToString(" · "), color = ZMut, style = TSmall)
            }
            Spacer(Modifier.height(10.dp))
        }
        Spacer(Modifier.height(20.dp))
    }
}

/** 审核记录列表：结论标签 + 审核人 / 意见 / 时间。 */
@Composable
private fun AuditRecordRows(list: List<AuditRecord>) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        ZCard(padding = 14.dp) {
            // All records share one card; i < lastIndex puts a divider between rows but not after
            // the last, so three records get two dividers.
            list.forEachIndexed { i, r ->
                val (label, tone) = when (r.auditResult) {
                    "pass" -> "通过" to ZTone.Green
                    "reject" -> "不通过" to ZTone.Red
                    "conditional" -> "有条件通过" to ZTone.Orange
                    else -> (r.auditResult ?: "—") to ZTone.Gray
                }
                ZListRow(
                    title = r.recordNo ?: r.auditType ?: "审核记录",
                    subtitle = listOfNotNull(r.auditor, r.auditOpinion, Fmt.shortTime(r.auditedAt ?: r.createdAt)).joinToString(" · "),
                    trailing = { ZTag(label, tone) },
                )
                if (i < list.lastIndex) ZDivider()
            }
        }
        Spacer(Modifier.height(20.dp))
    }
}
