package com.rennonex.zhiguan.ui.todo

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.kit.*
import com.rennonex.zhiguan.ui.theme.*
import kotlinx.coroutines.launch

@Composable
fun TodoListScreen(nav: NavHostController, model: TodoViewModel = viewModel()) {
    ZPage {
        ZTopBar("待办", subtitle = "审批、任务与确认统一处理", actions = {
            Text("刷新", Modifier.clickable { model.reload() }, color = ZMut, fontSize = 13.sp)
        })
        Column(Modifier.fillMaxSize().padding(horizontal = 18.dp)) {
            Spacer(Modifier.height(10.dp))
            ZSegment(listOf("todo" to "待办", "done" to "已办"), model.mode.value, model::selectMode)
            if (model.mode.value == "todo") {
                Spacer(Modifier.height(12.dp))
                // Each chip is a triple of key, label and count from this snapshot; model.tab
                // holds the selected key and model.select receives taps.
                val c = model.counts.value
                val chips = listOf(
                    Triple("all", "全部", c.all), Triple("approval", "待审批", c.approval),
                    Triple("task", "任务", c.task), Triple("warning", "预警", c.warning),
                    Triple("confirm", "待确认", c.confirm)
                )
                ZChips(chips, model.tab.value, model::select)
            }
            Spacer(Modifier.height(12.dp))
            when (val u = model.ui.value) {
                is UiState.Loading -> ZLoading("正在读取待办…")
                is UiState.Failed -> ZError(u.message) { model.reload() }
                is UiState.Empty -> ZEmpty("暂无事项", u.hint)
                is UiState.Success -> {
                    // weight(1f) gives the refresh box and its list whatever height the Column has
                    // left after the segment and chips.
                    ZRefreshBox(ZRefreshState(model.refreshing.value) { model.pullRefresh() }, Modifier.weight(1f)) {
                        LazyColumn(
                            contentPadding = PaddingValues(bottom = 20.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            // Items are keyed by id so rows keep their identity across reloads;
                            // LazyColumn requires these keys to be unique, and a duplicate id
                            // throws.
                            items(u.data, key = { it.id }) { item -> TodoCard(item) { openTodo(nav, item) } }
                        }
                    }
                }
            }
        }
    }
}

/** 待办列表中的单条卡片。 */
@Composable
internal fun TodoCard(item: TodoItem, onClick: () -> Unit) {
    // The card has a left column (tag row, title, meta) and a trailing chevron; the whole card
    // forwards taps to onClick.
    ZCard(padding = 14.dp, onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    ZTag(item.tag, toneOf(item.tone))
                    // priorityLabel gives a blank string when there is nothing to show, and only a
                    // non-blank label adds the purple tag and its spacer.
                    priorityLabel(item.priority).takeIf { it.isNotBlank() }?.let {
                        Spacer(Modifier.width(6.dp)); ZTag(it, ZTone.Purple)
                    }
                    item.dueDate?.takeIf { it.isNotBlank() }?.let {
                        Spacer(Modifier.width(6.dp))
                        // take(10) cuts a longer value to its first ten characters, which for a
                        // date-time string leaves just the date part; shorter values are shown
                        // whole.
                        Text("截止 ${it.take(10)}", color = ZMut, fontSize = 10.sp)
                    }
                }
                Spacer(Modifier.height(8.dp))
                Text(item.title, style = TBodyStrong, color = ZInk, maxLines = 2)
                if (item.meta.isNotBlank()) {
                    Spacer(Modifier.height(4.dp))
                    // The blank check runs on the raw meta, but cleanMeta can still return "—"
                    // when the meta held only the initiator suffix.
                    Text(item.meta.cleanMeta(), style = TSmall, color = ZMut, maxLines = 1)
                }
            }
            Spacer(Modifier.width(10.dp))
            Text("›", fontSize = 20.sp, color = ZFaint)
        }
    }
}

/** 依据 kind 分流到对应页面。 */
internal fun openTodo(nav: NavHostController, item: TodoItem) {
    // INSPECTION and QC open general pages without the item id; every other kind puts item.id into
    // its route.
    when (item.kind) {
        TodoItem.Kind.APPROVAL   -> nav.navigate("approval_detail/${item.id}")
        TodoItem.Kind.ZHIYING    -> nav.navigate("todo_detail/${item.id}")
        TodoItem.Kind.TESTING    -> nav.navigate("testing_entry/${item.id}")
        TodoItem.Kind.INSPECTION -> nav.navigate("projects")
        TodoItem.Kind.QC         -> nav.navigate("report")
        TodoItem.Kind.PAYSLIP    -> nav.navigate("payslip_detail/${item.id}")
    }
}

/** 去掉 meta 末尾的「发起人」及分隔符，空白时显示「—」。 */
private fun String.cleanMeta(): String {
    // Example: "A · 发起人" loses the suffix to give "A · ", trim gives "A ·", trimEnd removes the
    // dot and space to give "A". A meta of just "发起人" ends up empty and is shown as "—".
    val v = trim()
    val cut = if (v.endsWith("发起人")) v.removeSuffix("发起人").trim().trimEnd('·', ' ').trim() else v
    return cut.ifBlank { "—" }
}

/** 有名称时显示「申请人 <名>」；否则退回原始值并改称「申请人」，形似 UUID 的 ID 不显示。 */
internal fun applicantLabel(name: String?, raw: String?): String? {
    // The return inside let exits applicantLabel at once; a null or blank name falls through to
    // the raw value.
    name?.trim().orEmpty().takeIf { it.isNotBlank() }?.let { return "申请人 $it" }
    // initiatorLabel puts "发起人" at the front, so replaceFirst swaps that prefix; if initiatorLabel
    // returns null, the result stays null.
    return initiatorLabel(raw)?.replaceFirst("发起人", "申请人")
}

/** 为原始值加上「发起人」前缀；空值或形似 UUID 的 ID 返回 null。 */
private fun initiatorLabel(raw: String?): String? {
    val v = raw?.trim().orEmpty()
    if (v.isEmpty()) return null
    // Matches 16 to 36 characters made only of hex digits and hyphens, so a 36-character UUID is
    // hidden, and so is a purely numeric value such as a 16-digit number.
    if (v.matches(Regex("^[0-9a-fA-F-]{16,36}$"))) return null
    return "发起人 $v"
}

/** 流程记录里的操作人；空值或形似 UUID 的 ID 返回 null。 */
internal fun displayActor(raw: String?): String? {
    val v = raw?.trim().orEmpty()
    if (v.isEmpty()) return null
    // Same ID-shaped filter as initiatorLabel, but the value is returned with no prefix.
    if (v.matches(Regex("^[0-9a-fA-F-]{16,36}$"))) return null
    return v
}

/** 把流程动作代码转成中文；未知代码原样返回，空值显示「流程节点」。 */
internal fun actionLabel(raw: String?): String = when (raw) {
    "submit", "submitted", "create", "created", "start" -> "提交申请"
    "approve", "approved", "complete", "completed" -> "审批通过"
    "reject", "rejected" -> "审批驳回"
    "transfer", "transferred" -> "转办"
    "addSign", "add_sign", "add-sign" -> "加签"
    else -> raw ?: "流程节点"
}

/* ------------------------------------------------------------------
 * 待办详情页
 * ------------------------------------------------------------------ */

@Composable
fun TodoDetailScreen(nav: NavHostController, id: String) {
    // reload is a key for rememberRemote together with id; the retry button and a successful
    // completion increment it so the detail is fetched again.
    var reload by remember { mutableIntStateOf(0) }
    val ui = rememberRemote(id, reload) { Repos.Todo.detail(id) }
    val scope = rememberCoroutineScope()
    // Held as a MutableState object, not a delegated var, so the same object can be passed to
    // res.ok and read by ZToastAuto at the end.
    val toast = remember { mutableStateOf("") }
    var showRemark by remember { mutableStateOf(false) }
    var remark by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }

    ZPage {
        ZTopBar("待办详情", onBack = { nav.popBackStack() })
        when (val u = ui.value) {
            is UiState.Loading -> ZLoading("正在读取待办…")
            is UiState.Failed -> ZError(u.message) { reload++ }
            is UiState.Empty -> ZEmpty("待办不存在", "")
            is UiState.Success -> {
                val d = u.data
                // 可滚动的信息区 + 底部的操作区。
                Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(18.dp)) {
                    ZCard(padding = 16.dp) {
                        ZTag(if ((d.overdue ?: 0) > 0) "已超期" else "待处理", if ((d.overdue ?: 0) > 0) ZTone.Red else ZTone.Orange)
                        Spacer(Modifier.height(8.dp))
                        Text(d.title ?: "待办事项", style = TH2)
                        Spacer(Modifier.height(12.dp))
                        ZDivider()
                        Spacer(Modifier.height(12.dp))
                        ZKV("所属项目", d.projectNo ?: "—")
                        ZKV("关联图纸", d.bizNo ?: "—")
                        ZKV("生成时间", Fmt.shortTime(d.createdAt))
                        val pr = priorityLabel(d.severity)
                        if (pr.isNotBlank()) ZKV("优先级", pr)
                        // isNullOrBlank lets the compiler treat dueDate as non-null here, so
                        // take(10) is called on a String.
                        if (!d.dueDate.isNullOrBlank()) ZKV("截止日期", d.dueDate.take(10))
                        if (!d.remark.isNullOrBlank()) ZKV("说明", d.remark)
                    }
                    Spacer(Modifier.height(12.dp))
                    ZCard(padding = 16.dp) {
                        ZSection("相关附件")
                        if (d.attachmentIds.isNullOrEmpty()) {
                            Text("暂无相关附件，可在 Web 端绑定上下文后上传。", color = ZMut, fontSize = 12.sp)
                        } else {
                            // Attachments are listed only by their ids; no file name or preview is
                            // loaded.
                            d.attachmentIds.forEach { aid -> ZKV("附件", "已关联文件 ID：$aid") }
                        }
                    }
                    Spacer(Modifier.height(12.dp))
                    ZCard(padding = 16.dp) {
                        ZSection("执行历史")
                        // The history is a fixed two-step list and does not come from the loaded
                        // detail.
                        ZTimeline(listOf(
                            TimelineStep("创建", sub = "待办已生成"),
                            TimelineStep("进行中", time = "当前", sub = "等待施工人员执行")
                        ))
                    }
                    Spacer(Modifier.height(20.dp))
                }
                Column(Modifier.padding(18.dp)) {
                    // The button only opens the remark sheet; the actual completion is sent from
                    // the sheet.
                    ZPrimaryButton("完成待办", loading = busy) { showRemark = true }
                }
            }
        }
    }

    // The sheet is composed after ZPage and does not depend on the load state; it stays open until
    // closed or a completion succeeds.
    if (showRemark) {
        ZSheet("完成待办", onClose = { showRemark = false }) {
            ZFormLabel("办理备注", hint = "可选")
            ZField(remark, { remark = it }, placeholder = "填写办理结果或说明", singleLine = false, minHeight = 88)
            Spacer(Modifier.height(16.dp))
            ZPrimaryButton("确认完成", loading = busy, onClick = {
                busy = true
                scope.launch {
                    // remark is optional and may be sent as an empty string.
                    val res = runCatching { Repos.Todo.complete(id, remark) }
                    // The block runs only on success; it clears the remark so the next opening of
                    // the sheet starts empty, then bumps reload.
                    res.ok(toast) {
                        toast.value = "待办已完成"
                        showRemark = false
                        remark = ""
                        reload++
                    }
                    // busy is reset after the result is handled, on success or failure alike.
                    busy = false
                }
            })
        }
    }
    ZToastAuto(toast.value)
}

/* ------------------------------------------------------------------
 * 审批详情页
 * ------------------------------------------------------------------ */

@Composable
fun ApprovalDetailScreen(nav: NavHostController, taskId: String) {
    var reload by remember { mutableIntStateOf(0) }
    val ui = rememberRemote(taskId, reload) { Repos.Todo.taskDetail(taskId) }
    val scope = rememberCoroutineScope()
    val toast = remember { mutableStateOf("") }
    // action also controls the sheet: any non-blank value opens it, and an empty string closes it.
    var action by remember { mutableStateOf("") } // approve / reject / transfer / addSign / ""
    var input by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }

    ZPage {
        ZTopBar("审批详情", onBack = { nav.popBackStack() })
        when (val u = ui.value) {
            is UiState.Loading -> ZLoading("正在读取流程…")
            is UiState.Failed -> ZError(u.message) { reload++ }
            is UiState.Empty -> ZEmpty("流程不存在", "")
            is UiState.Success -> {
                val t = u.data.task
                val histories = u.data.histories.orEmpty()
                // A null task or a null status gives false here, so the action bar is still shown
                // when the task is missing.
                val resolved = t?.status in listOf("completed", "approved", "rejected", "cancelled")
                // 已终态时没有底部操作栏，正文区需自行留出导航栏空间。
                Column(Modifier.weight(1f).verticalScroll(rememberScrollState())
                    .padding(18.dp).then(if (resolved) Modifier.navigationBarsPadding() else Modifier)) {
                    // 本次业务变更摘要
                    ZCard(padding = 16.dp) {
                        ZSection("本次业务变更")
                        // Shows the node name; the resolved check is used only when it is
                        // null.
                        ZKV("当前节点", t?.nodeName?.let { Fmt.workflowNodeLabel(it) } ?: if (resolved) "流程已结束" else "—")
                        // The reason row never shows task data, only a fixed text that depends on
                        // whether the flow is resolved.
                        ZKV("申请事由", if (resolved) "本流程已结束" else "—")
                    }
                    Spacer(Modifier.height(12.dp))
                    // 业务对象
                    ZCard(padding = 16.dp) {
                        ZSection("业务对象")
                        // This repeats the same terminal-status list as resolved, so both must be
                        // changed together.
                        if (t?.status in listOf("completed", "approved", "rejected", "cancelled")) {
                            Text("审批已完成/已关闭，业务附件与时间轴已归档；点上方「查看流程」回看当时签字。", color = ZMut, fontSize = 12.sp)
                        } else {
                            Text("附件与关联业务的完整预览沿用 Web 端同名审批能力；移动端先确保单据摘要、图片与证据链可达。",
                                color = ZMut, fontSize = 12.sp)
                        }
                    }
                    Spacer(Modifier.height(12.dp))
                    // 审批时间轴
                    ZCard(padding = 16.dp) {
                        ZSection("审批时间轴")
                        if (histories.isEmpty()) {
                            Text("暂无审批记录", color = ZMut, fontSize = 12.sp)
                        } else {
                            // Histories keep their order, and only the last entry is marked
                            // done.
                            ZTimeline(histories.mapIndexed { idx, h ->
                                TimelineStep(actionLabel(h.action),
                                    sub = listOfNotNull(displayActor(h.operator), h.comment).joinToString(" · "),
                                    time = Fmt.shortTime(h.createdAt),
                                    done = idx == histories.lastIndex)
                            })
                        }
                    }
                    Spacer(Modifier.height(20.dp))
                }
                // 仅未结束的流程显示底部操作栏。
                if (!resolved) {
                    Column(
                        Modifier.fillMaxWidth().background(Color.White)
                            .navigationBarsPadding().padding(start = 18.dp, top = 12.dp, end = 18.dp, bottom = 10.dp)
                    ) {
                        ZDivider()
                        Spacer(Modifier.height(12.dp))
                        // 一行四按钮：转办 / 加签 / 驳回 / 同意（等分）。
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Wrapping each button in a weighted Box splits the row into four
                            // equal widths.
                            Box(Modifier.weight(1f)) {
                                ZSecondaryButton("转办", color = ZInk2, height = 50.dp,
                                    onClick = { action = "transfer"; input = "" })
                            }
                            Box(Modifier.weight(1f)) {
                                ZSecondaryButton("加签", color = ZInk2, height = 50.dp,
                                    onClick = { action = "addSign"; input = "" })
                            }
                            Box(Modifier.weight(1f)) {
                                ZSecondaryButton("驳回", color = ZDanger, height = 50.dp,
                                    onClick = { action = "reject"; input = "" })
                            }
                            Box(Modifier.weight(1f)) {
                                // Every button clears input, so text typed for one action never
                                // carries over to another.
                                ZPrimaryButton("同意", loading = busy,
                                    onClick = { action = "approve"; input = "" })
                            }
                        }
                    }
                }
            }
        }
    }

    // 审批动作表单：同意 / 驳回 / 转办 / 加签共用。
    if (action.isNotBlank()) {
        // The else branch covers "addSign", the only remaining non-blank value set by the buttons.
        val title = when (action) {
            "approve"  -> "同意审批"
            "reject"   -> "驳回审批"
            "transfer" -> "转办"
            else        -> "加签"
        }
        ZSheet(title, onClose = { action = "" }) {
            // Transfer and add-sign take a recipient account or user id in a single-line field;
            // approve and reject take a multi-line opinion.
            val isAssign = action == "transfer" || action == "addSign" // 选人：转办 / 加签
            ZFormLabel(
                if (isAssign) "接收人账号 / 用户ID" else "审批意见",
                required = (action == "reject")
            )
            ZField(
                input, { s -> input = s },
                placeholder = when {
                    isAssign -> "请输入对方账号或用户ID"
                    else     -> "填写审批意见"
                },
                singleLine = isAssign,
                minHeight = if (isAssign) 54 else 96
            )
            Spacer(Modifier.height(16.dp))
            // 必填校验：转办/加签需填接收人；驳回需填原因。
            val valid = when (action) {
                "reject", "transfer", "addSign" -> input.isNotBlank()
                else -> true
            }
            ZPrimaryButton("提交", enabled = valid, loading = busy, onClick = {
                busy = true
                scope.launch {
                    // Recipient values are trimmed before sending; approve and reject send input
                    // exactly as typed.
                    val res = runCatching { when (action) {
                        "approve"  -> Repos.Todo.approve(taskId, input)
                        "reject"   -> Repos.Todo.reject(taskId, input)
                        "transfer" -> Repos.Todo.transfer(taskId, input.trim())
                        else       -> Repos.Todo.addSign(taskId, input.trim())
                    } }
                    // On success, clearing action closes the sheet and bumping reload fetches the
                    // task again; if the task is now in a terminal status, the action bar
                    // disappears.
                    res.ok(toast) {
                        toast.value = "操作已提交"
                        action = ""
                        input = ""
                        reload++
                    }
                    // Runs after any result, so the submit button leaves its loading state even
                    // when the request fails.
                    busy = false
                }
            })
        }
    }
    // Shows whatever res.ok or a success block last wrote into the shared toast state.
    ZToastAuto(toast.value)
}
