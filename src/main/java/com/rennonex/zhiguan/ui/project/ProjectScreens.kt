/*
 * Renders the inspection module's project list, project detail and inspection record entry screens
 * with Jetpack Compose, loading data through rememberRemote blocks that call Repos and expose a
 * UiState. Each screen keeps an integer reload counter as a key of its remote block, so
 * incrementing it from a retry, refresh or successful submit re-runs the fetch. The list navigates
 * to the detail route by project id or number. The detail screen opens RecordSheet for a tapped
 * item and re-fetches after a submit succeeds. InteropSection, embedded in the detail, gathers
 * four cross-module datasets and tolerates a failure in each one separately.
 */
package com.rennonex.zhiguan.ui.project

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.data.remote.InspectionItem
import com.rennonex.zhiguan.data.remote.InspectionProject
import com.rennonex.zhiguan.data.remote.InspectionRecordPayload
import com.rennonex.zhiguan.data.remote.ProjectCostRecord
import com.rennonex.zhiguan.data.remote.ProjectScheduleWarning
import com.rennonex.zhiguan.data.remote.ProjectSiteInputRecord
import com.rennonex.zhiguan.data.remote.ProjectWorkHourRecord
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZChips
import com.rennonex.zhiguan.ui.kit.ZDivider
import com.rennonex.zhiguan.ui.kit.ZEmpty
import com.rennonex.zhiguan.ui.kit.ZError
import com.rennonex.zhiguan.ui.kit.ZField
import com.rennonex.zhiguan.ui.kit.ZFormLabel
import com.rennonex.zhiguan.ui.kit.ZKV
import com.rennonex.zhiguan.ui.kit.ZListRow
import com.rennonex.zhiguan.ui.kit.ZLoading
import com.rennonex.zhiguan.ui.kit.ZPage
import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.kit.ZProgress
import com.rennonex.zhiguan.ui.kit.ZRefreshBox
import com.rennonex.zhiguan.ui.kit.ZSection
import com.rennonex.zhiguan.ui.kit.ZSheet
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZToastAuto
import com.rennonex.zhiguan.ui.kit.ZTone
import com.rennonex.zhiguan.ui.kit.ZTopBar
import com.rennonex.zhiguan.ui.kit.rememberRemote
import com.rennonex.zhiguan.ui.kit.rememberZRefresh
import com.rennonex.zhiguan.ui.nav.Routes
import com.rennonex.zhiguan.ui.theme.TBodyStrong
import com.rennonex.zhiguan.ui.theme.TCap
import com.rennonex.zhiguan.ui.theme.TH3
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZDanger
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZPurple
import com.rennonex.zhiguan.ui.theme.ZSuccess
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/* 电子检验 · 项目列表 / 详情 / 检验填报。
 * 极简 UI：ZTopBar / ZCard / ZTag / ZProgress / ZField / ZSheet。
 */

// ============================================================================
// 项目列表
// ============================================================================
@Composable
fun ProjectListScreen(nav: NavHostController) {
    // Bumping this counter changes a key of rememberRemote below, which forces a fresh fetch even
    // when the keyword is unchanged; both pull-to-refresh and the retry action use it.
    var reload by remember { mutableIntStateOf(0) }
    var keyword by remember { mutableStateOf("") }
    // Keyed on both keyword and reload, so every edit in the search field re-runs the query; a
    // blank or whitespace-only keyword is passed as null rather than as an empty filter.
    val ui by rememberRemote(keyword, reload) {
        Repos.Inspection.projects(keyword.ifBlank { null }).items
    }
    // Ties the refresh gesture to the current UiState and to the same reload increment used by
    // retry.
    val refresh = rememberZRefresh(ui, { reload++ })

    ZPage {
        ZTopBar(title = "检验项目", onBack = { nav.popBackStack() })

        ZRefreshBox(refresh, modifier = Modifier.weight(1f)) {
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 18.dp)
            ) {
                ZField(
                    value = keyword,
                    onValueChange = { keyword = it },
                    placeholder = "按项目编号/名称搜索",
                    trailing = { Text("搜索", color = ZPurple, style = TSmall) }
                )
                Spacer(Modifier.height(14.dp))
                // Loading renders nothing inside the scroll area, and Failed offers a retry that
                // increments reload instead of showing the error message.
                when (val s = ui) {
                    is UiState.Loading -> Unit
                    is UiState.Failed -> ZEmpty("数据暂不可用", action = "重试", onAction = { reload++ })
                    is UiState.Empty -> ZEmpty("暂无检验项目")
                    is UiState.Success -> Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        // The route argument prefers projectId, falls back to projectNo, and
                        // becomes an empty string when both are null, so the detail screen then
                        // loads with an empty id.
                        s.data.forEach { p -> ProjectCard(p) { nav.navigate(Routes.Project.detail(p.projectId ?: p.projectNo ?: "")) } }
                    }
                }
            }
        }
    }
}

/**
 * Summarizes one project as a tappable card: a title, a subtitle built from whichever of number,
 * customer and localized inspection type are present, a status tag, a progress bar and a date
 * range.
 */
@Composable
internal fun ProjectCard(p: InspectionProject, onClick: () -> Unit) {
    ZCard(padding = 16.dp, onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(p.projectName ?: "检验项目", color = ZInk, style = TBodyStrong)
                Spacer(Modifier.height(4.dp))
                // listOfNotNull drops the missing parts before joining, so a project that has only
                // a customer name shows just that name with no stray separators.
                val sub = listOfNotNull(p.projectNo, p.customerName, p.inspectionType?.let { Fmt.inspectionTypeLabel(it) }).joinToString(" · ")
                Text(sub, color = ZMut, style = TSmall)
            }
            // Only the exact status string completed gets the green tone; every other status,
            // including null, is blue.
            ZTag(Fmt.taskStatusLabel(p.status), if (p.status == "completed") ZTone.Green else ZTone.Blue)
        }
        Spacer(Modifier.height(10.dp))
        // progress is read as a percentage, so 45.0 becomes 0.45f and null becomes 0; a value
        // above 100 yields a fraction above 1, which is passed on unchanged.
        ZProgress(progress = ((p.progress ?: 0.0) / 100.0).toFloat(), color = ZPurple)
        Spacer(Modifier.height(6.dp))
        Row(verticalAlignment = Alignment.Top) {
            Text("进度 ${Fmt.number(p.progress, 0)}%", color = ZMut, style = TCap, modifier = Modifier.weight(1f))
            // take(10) keeps the first ten characters of each date string. If one end is missing,
            // only the other is shown, without the tilde; if both are missing, the text is empty.
            Text(listOfNotNull(p.startDate?.take(10), p.endDate?.take(10)).joinToString(" ~ "), color = ZMut, style = TCap)
        }
    }
}

// ============================================================================
// 项目详情（含检验项 + 填报）
// ============================================================================
@Composable
fun ProjectDetailScreen(nav: NavHostController, id: String) {
    // Incremented by the error retry and by a successful record submit, and either one re-runs
    // both fetches below.
    var reload by remember { mutableIntStateOf(0) }
    // The project and its items are fetched one after the other inside one block, so an exception
    // from either call fails the whole screen; the result is a pair that is destructured below.
    val ui = rememberRemote(id, reload) {
        val p = Repos.Inspection.project(id)
        val items = Repos.Inspection.items(id).items
        p to items
    }
    // Non-null while the record sheet is open; a row tap sets it, and both sheet callbacks clear
    // it.
    var recordItem by remember { mutableStateOf<InspectionItem?>(null) }

    ZPage {
        ZTopBar(title = "项目详情", onBack = { nav.popBackStack() })

        when (val s = ui.value) {
            is UiState.Loading -> ZLoading("正在读取项目…")
            is UiState.Failed -> ZError(s.message) { reload++ }
            is UiState.Empty -> ZEmpty("项目不存在", "")
            is UiState.Success -> Column(
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(18.dp)
            ) {
                val (p, items) = s.data
                ZCard(padding = 16.dp) {
                    Text(p.projectName ?: "检验项目", color = ZInk, style = TH3, fontSize = 19.sp)
                    Spacer(Modifier.height(6.dp))
                    Text(listOfNotNull(p.projectNo, p.customerName).joinToString(" · "), color = ZMut, style = TSmall)
                    Spacer(Modifier.height(12.dp))
                    ZKV("检验类型", p.inspectionType?.let { Fmt.inspectionTypeLabel(it) } ?: "—")
                    ZKV("项目状态", Fmt.taskStatusLabel(p.status), if (p.status == "completed") ZSuccess else ZInk)
                    ZKV("项目经理", p.projectManagerId?.take(8) ?: "—")
                    // Falls back to a dash only when both dates are missing, because joining an
                    // empty list gives a blank string.
                    ZKV("工期", listOfNotNull(p.startDate?.take(10), p.endDate?.take(10)).joinToString(" ~ ").ifBlank { "—" })
                    ZKV("进度", "${Fmt.number(p.progress, 0)}%")
                    ZKV("执行进度", "完成 ${Fmt.number(p.completedItemsCount, 0)} / 总 ${Fmt.number(p.itemsCount, 0)}")
                    ZKV("完成率", Fmt.percent(p.completionRate, 0))
                }
                Spacer(Modifier.height(16.dp))
                ZSection("检验项", "共 ${items.size} 项")
                ZCard(padding = 14.dp) {
                    if (items.isEmpty()) ZEmpty("暂无检验项")
                    else items.forEachIndexed { i, it ->
                        val tone = when (it.result) { "fail" -> ZTone.Red; "pass" -> ZTone.Green; "retest" -> ZTone.Orange; else -> ZTone.Gray }
                        // Result codes fail, pass and retest map to red, green and orange tags,
                        // and any other value, null included, maps to gray. The subtitle falls
                        // back to 待填报 when unit and standard reference are both missing. Tapping a
                        // row opens the record sheet for that item.
                        ZListRow(
                            it.itemName ?: "检验项",
                            listOfNotNull(it.unit, it.standardRef).joinToString(" · ").ifBlank { "待填报" },
                            { ZTag(Fmt.inspectionResultLabel(it.result), tone) },
                            onClick = { recordItem = it }
                        )
                        // A divider goes between rows only, never after the last one; every list
                        // below uses the same pattern.
                        if (i < items.size - 1) ZDivider()
                    }
                }
                Spacer(Modifier.height(20.dp))
                // 跨模块数据：项目成本 / 排期预警 / 现场投入 / 工时
                val pid = p.projectId ?: p.projectNo
                // The cross-module key prefers projectId and falls back to projectNo, unlike the
                // route id that the record sheet uses; when both are blank, the whole section is
                // left out.
                if (!pid.isNullOrBlank()) InteropSection(pid)
                Spacer(Modifier.height(20.dp))
            }
        }
    }

    // Emitted after ZPage while an item is selected. onDone closes the sheet and increments reload
    // so the item results refresh, whereas onClose only closes it.
    recordItem?.let { item ->
        RecordSheet(
            projectId = id,
            item = item,
            onClose = { recordItem = null },
            onDone = { recordItem = null; reload++ }
        )
    }
}

// ============================================================================
//  跨模块数据：项目成本 / 排期预警 / 现场投入 / 工时
//  每块独立捕获异常并各自降级；仅当全部为空且出现过异常时整体失败。
// ============================================================================

@Composable
private fun InteropSection(projectId: String) {
    // Keyed only on projectId, so the detail screen's reload counter does not re-run these calls.
    // The four requests run in sequence, and each catches its own Exception and substitutes null
    // or an empty list.
    val ui = rememberRemote(projectId) {
        var lastError: Exception? = null
        // 只保留第一个异常
        fun keep(e: Exception) { if (lastError == null) lastError = e }
        val cost: ProjectCostRecord? = try { Repos.Interop.projectCost(projectId) } catch (e: Exception) { keep(e); null }
        val warnings = try { Repos.Interop.scheduleWarnings(projectId) } catch (e: Exception) { keep(e); emptyList() }
        val siteInputs = try { Repos.Interop.siteInputs(projectId) } catch (e: Exception) { keep(e); emptyList() }
        val workHours = try { Repos.Interop.workHours(projectId) } catch (e: Exception) { keep(e); emptyList() }
        // Example: if projectCost throws and the other three return empty lists, the first kept
        // error is rethrown and the section shows Failed. If siteInputs instead returns two rows,
        // the block succeeds with a null cost and the failure is not shown.
        if (cost == null && warnings.isEmpty() && siteInputs.isEmpty() && workHours.isEmpty() && lastError != null) {
            // The !! is needed because lastError is a captured var that the local function writes,
            // which prevents a smart cast after the null check.
            throw lastError!!
        }
        InteropBundle(cost, warnings, siteInputs, workHours)
    }
    ZSection("跨模块数据", "智管 / 智营汇总")
    when (val s = ui.value) {
        is UiState.Loading -> ZCard(padding = 14.dp) { ZLoading("正在汇总项目成本与工时…") }
        is UiState.Failed -> ZCard(padding = 14.dp) {
            // The message comes from the first kept exception and is shown inline; this section
            // has no retry action of its own.
            Text("跨模块数据暂不可用（${s.message}）", color = ZMut, style = TSmall, lineHeight = 18.sp)
        }
        is UiState.Empty -> ZCard(padding = 14.dp) { ZEmpty("暂无跨模块数据") }
        is UiState.Success -> {
            val d = s.data
            // 项目成本
            ZCard(padding = 16.dp) {
                Text("项目成本", color = ZInk, style = TH3)
                Spacer(Modifier.height(8.dp))
                val c = d.cost
                // A null cost covers both a missing record and a failed call, and both show the
                // same explanatory text.
                if (c == null) {
                    Text("暂无成本数据。合同签订、费用审批、月度工时汇总后会自动生成。", color = ZMut, style = TSmall, lineHeight = 18.sp)
                } else {
                    ZKV("合同金额", Fmt.money(c.contractAmount), divider = true)
                    ZKV("人力成本", Fmt.money(c.laborCost), divider = true)
                    ZKV("差旅成本", Fmt.money(c.travelCost), divider = true)
                    ZKV("直接成本", Fmt.money(c.directCost), divider = true)
                    ZKV("分摊成本", Fmt.money(c.overheadCost), divider = true)
                    ZKV("成本合计", Fmt.money(c.totalCost), divider = true)
                    // Combines gross profit with profitRate, formatted by Fmt.number with one
                    // decimal place, or with a dash when the rate is null.
                    val margin = "${Fmt.money(c.grossProfit)}（${c.profitRate?.let { "${Fmt.number(it, 1)}%" } ?: "—"}）"
                    // A null grossProfit counts as zero here and is shown in the success color;
                    // only a negative value switches to the danger color.
                    ZKV("毛利", margin, if ((c.grossProfit ?: 0.0) < 0) ZDanger else ZSuccess)
                }
            }
            Spacer(Modifier.height(12.dp))
            // 排期预警
            ZCard(padding = 14.dp) {
                Text("项目排期预警", color = ZInk, style = TH3)
                Spacer(Modifier.height(8.dp))
                if (d.warnings.isEmpty()) {
                    Text("暂无排期预警（请假审批通过后自动生成）", color = ZMut, style = TSmall)
                } else {
                    // The subtitle joins start date, end date and the first eight characters of
                    // the employee id, all with a tilde, so the employee label also follows one.
                    d.warnings.forEachIndexed { i, w ->
                        ZListRow(
                            "${w.leaveType ?: "请假"} · ${Fmt.number(w.days, 1)} 天",
                            listOfNotNull(w.startDate?.take(10), w.endDate?.take(10), w.employeeId?.let { "员工 ${it.take(8)}" }).joinToString(" ~ "),
                            { ZTag(w.leaveType ?: "请假", ZTone.Blue) }
                        )
                        if (i < d.warnings.size - 1) ZDivider()
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
            // 现场投入（出差）
            ZCard(padding = 14.dp) {
                Text("现场投入（出差）", color = ZInk, style = TH3)
                Spacer(Modifier.height(8.dp))
                if (d.siteInputs.isEmpty()) {
                    Text("暂无现场投入记录（出差审批通过后自动生成）", color = ZMut, style = TSmall)
                } else {
                    // The title falls back to 出差 when destination and purpose are both absent;
                    // days and estimated cost are appended only when present.
                    d.siteInputs.forEachIndexed { i, r ->
                        ZListRow(
                            listOfNotNull(r.destination, r.tripPurpose).joinToString(" · ").ifBlank { "出差" },
                            listOfNotNull(
                                r.startDate?.take(10), r.endDate?.take(10),
                                r.days?.let { "${Fmt.number(it, 1)} 天" },
                                r.estimatedCost?.let { "预估 ${Fmt.money(it)}" }
                            ).joinToString(" · "),
                            { ZTag("出差", ZTone.Blue) }
                        )
                        if (i < d.siteInputs.size - 1) ZDivider()
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
            // 工时
            ZCard(padding = 14.dp) {
                Text("项目工时", color = ZInk, style = TH3)
                Spacer(Modifier.height(8.dp))
                if (d.workHours.isEmpty()) {
                    Text("暂无工时汇总（月度考勤归集到项目后自动生成）", color = ZMut, style = TSmall)
                } else {
                    // Each row shows one monthly record. The subtitle lists hours, daily rate and
                    // a shortened employee id, and skips any of them that are null.
                    d.workHours.forEachIndexed { i, r ->
                        ZListRow(
                            "${r.month ?: "—"} · ${Fmt.number(r.days, 1)} 人天",
                            listOfNotNull(
                                r.workHours?.let { "${Fmt.number(it, 1)} 小时" },
                                r.dailyRate?.let { "日薪 ${Fmt.money(it)}" },
                                r.employeeId?.let { "员工 ${it.take(8)}" }
                            ).joinToString(" · "),
                            { ZTag("工时", ZTone.Blue) }
                        )
                        if (i < d.workHours.size - 1) ZDivider()
                    }
                }
            }
        }
    }
}

// ============================================================================
// 检验填报抽屉
// ============================================================================
@Composable
private fun RecordSheet(
    projectId: String,
    item: InspectionItem,
    onClose: () -> Unit,
    onDone: () -> Unit
) {
    // The verdict defaults to pass. These fields use remember without keys, so they reset only
    // when the sheet leaves composition, which happens each time recordItem is cleared.
    var result by remember { mutableStateOf("pass") }
    var value by remember { mutableStateOf("") }
    var unit by remember { mutableStateOf("") }
    var finding by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var toast by remember { mutableStateOf("") }
    // The scope is tied to this sheet's composition, so closing the sheet cancels any coroutine
    // still running from the submit button.
    val scope = rememberCoroutineScope()

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        ZSheet(title = "检验填报", onClose = onClose) {
            ZCard(padding = 12.dp) {
                Text(item.itemName ?: "检验项", color = ZInk, style = TBodyStrong)
                Text(item.standardRef ?: "—", color = ZMut, style = TSmall)
                item.unit?.let { Text("单位 $it", color = ZMut, style = TSmall) }
            }
            Spacer(Modifier.height(14.dp))
            ZFormLabel("判定结论", required = true)
            // Each option is a code, a label and a null third element, and the selected code is
            // the value submitted as result.
            ZChips(
                options = listOf(
                    Triple("pass", "合格", null),
                    Triple("fail", "不合格", null),
                    Triple("retest", "复检", null),
                    Triple("na", "不适用", null)
                ),
                selected = result,
                onSelect = { result = it }
            )
            Spacer(Modifier.height(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                Column(Modifier.weight(2f)) {
                    ZFormLabel("测量值 / 观测结果")
                    ZField(value, { value = it }, placeholder = "如 12.5")
                }
                Column(Modifier.weight(1f)) {
                    ZFormLabel("单位")
                    ZField(unit, { unit = it }, placeholder = "如 mm")
                }
            }
            Spacer(Modifier.height(12.dp))
            ZFormLabel("检验发现 / 备注")
            ZField(finding, { finding = it }, placeholder = "记录现场情况与说明", singleLine = false, minHeight = 76)
            Spacer(Modifier.height(16.dp))
            // busy is set before launching and drives the button's loading state. On success the
            // toast shows for 700 ms before onDone closes the sheet, and busy stays true so the
            // record cannot be sent twice. On failure the error message, or a fallback text, is
            // shown and busy is cleared so the user can retry.
            ZPrimaryButton("提交检验记录", onClick = {
                busy = true
                scope.launch {
                    // Measurement value, unit and finding are trimmed, so whitespace-only input is
                    // sent as an empty string; projectId is the route id passed down from the
                    // detail screen.
                    runCatching {
                        Repos.Inspection.createRecord(
                            InspectionRecordPayload(
                                projectId = projectId,
                                // A missing item name is sent as an empty string.
                                itemName = item.itemName ?: "", itemCode = item.itemCode,
                                result = result,
                                measurementValue = value.trim(),
                                measurementUnit = unit.trim(),
                                finding = finding.trim(),
                            )
                        )
                    }.onSuccess { toast = "已提交检验记录"; delay(700); onDone() }
                        .onFailure { toast = "提交失败：${it.message ?: "请稍后再试"}"; busy = false }
                }
            }, loading = busy)
        }
        // Declared after the sheet inside the Box, which stacks its children, so the toast is
        // drawn above the sheet.
        ZToastAuto(toast)
    }
}
