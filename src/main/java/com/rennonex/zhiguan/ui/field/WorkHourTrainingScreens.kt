/*
 * Three Compose screens for field staff: monthly work hours per project, the employee's training
 * records, and standard exam tasks, plus helpers that read loosely shaped JSON and shift a yyyy-MM
 * month. The work-hour screen loads projects once and selects the first one. It then refetches
 * records whenever the project id, the month or a reload counter changes, and its fill sheet
 * submits through Repos.WorkHour.create and bumps that counter. Several state holders go to
 * WorkHourScreenContent and the picker as MutableState objects, so both sides use the same
 * holders. On the training and exam screens, retry and refresh work by incrementing a reload
 * counter that keys a LaunchedEffect.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.google.gson.JsonObject
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.data.remote.ApiException
import com.rennonex.zhiguan.data.remote.TrainingRecord
import com.rennonex.zhiguan.data.remote.WorkHourBody
import com.rennonex.zhiguan.data.remote.WorkHourRecord
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.kit.ZBanner
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZChips
import com.rennonex.zhiguan.ui.kit.ZEmpty
import com.rennonex.zhiguan.ui.kit.ZError
import com.rennonex.zhiguan.ui.kit.ZField
import com.rennonex.zhiguan.ui.kit.ZFormLabel
import com.rennonex.zhiguan.ui.kit.ZLoading
import com.rennonex.zhiguan.ui.kit.ZPage
import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.kit.ZRefreshBox
import com.rennonex.zhiguan.ui.kit.ZRefreshState
import com.rennonex.zhiguan.ui.kit.ZSearchBar
import com.rennonex.zhiguan.ui.kit.ZSecondaryButton
import com.rennonex.zhiguan.ui.kit.ZSheet
import com.rennonex.zhiguan.ui.kit.ZTone
import com.rennonex.zhiguan.ui.kit.ZTopBar
import com.rennonex.zhiguan.ui.kit.ZToastAuto
import com.rennonex.zhiguan.ui.kit.friendlyMessage
import com.rennonex.zhiguan.ui.kit.rememberZRefresh
import com.rennonex.zhiguan.ui.theme.ZInk2
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch

// 依次取第一个非空白的字段值，均无则返回空串
private fun joStr(o: JsonObject, vararg keys: String): String {
    // Keys are tried in the order given. For example, with {"id": null, "projectId": "P7"} the
    // JSON null under "id" is skipped and "P7" is returned.
    for (k in keys) {
        val el = o.get(k)
        if (el != null && !el.isJsonNull) {
            // Gson's asString throws for arrays and objects; runCatching turns that into null so
            // the next key is tried. A numeric primitive such as 8 comes back as "8".
            val v = runCatching { el.asString }.getOrNull()
            if (!v.isNullOrBlank()) return v
        }
    }
    // Callers treat "" as missing and replace it via ifBlank or drop the entry via isBlank.
    return ""
}

@Composable
fun WorkHourScreen(nav: NavHostController) {
    val scope = rememberCoroutineScope()
    val monthState = remember { mutableStateOf(Fmt.todayMonth()) }          // yyyy-MM
    var month by monthState
    // Incrementing this counter is the only way to rerun the record fetch while the project and
    // month stay the same.
    val reloadState = remember { mutableIntStateOf(0) }
    var reload by reloadState
    // 工时按"项目"归属；先拉项目供切换
    val projects = remember { mutableStateOf<List<ProjectOption>>(emptyList()) }
    val selectedProject = remember { mutableStateOf<ProjectOption?>(null) }
    val showProjectPicker = remember { mutableStateOf(false) }
    val list = remember { mutableStateOf<List<WorkHourRecord>>(emptyList()) }
    // Starts true so the first frame shows loading before any project has arrived.
    val loadingState = remember { mutableStateOf(true) }
    var loading by loadingState
    var refreshing by remember { mutableStateOf(false) }
    val errorState = remember { mutableStateOf("") }
    var error by errorState
    var toast by remember { mutableStateOf("") }
    val showFillState = remember { mutableStateOf(false) }
    var showFill by showFillState
    // The form values are remembered at screen level, so they survive closing the sheet and are
    // not reset after a successful submit.
    var fillDate by remember { mutableStateOf(Fmt.todayDate()) }
    var fillHours by remember { mutableStateOf("8") }
    var fillType by remember { mutableStateOf("现场作业") }
    var fillRemark by remember { mutableStateOf("") }
    var submitting by remember { mutableStateOf(false) }

    // 项目只拉一次
    LaunchedEffect(Unit) {
        try {
            val raw = Repos.WorkHour.projects()
            // Entries with neither "id" nor "projectId" are dropped, while a missing name falls
            // back to a placeholder title.
            projects.value = raw.items.mapNotNull { o ->
                val id = joStr(o, "id", "projectId")
                if (id.isBlank()) null else ProjectOption(
                    id,
                    joStr(o, "projectName", "name", "title").ifBlank { "未命名项目" },
                    joStr(o, "projectNo", "code", "no")
                )
            }
            // 默认选第一个项目
            selectedProject.value = projects.value.firstOrNull()
        } catch (ex: Exception) {
            error = ex.friendlyMessage("咨询项目")
        }
    }

    // 工时随 项目/月度 拉取（切项目、切月度或刷新即重拉）
    LaunchedEffect(selectedProject.value?.id, month, reload) {
        val pid = selectedProject.value?.id
        // This branch runs on first composition before projects arrive, and again if none were
        // returned.
        if (pid == null) {
            list.value = emptyList(); loading = false; return@LaunchedEffect
        }
        // Clears the previous error so a successful retry does not keep showing it.
        loading = true; error = ""
        try {
            // employeeId() is called inside the try, so if it fails the error path runs the same
            // way as a failed fetch.
            list.value = Repos.WorkHour.list(pid, Repos.employeeId(), month)
        } catch (ex: Exception) { error = ex.friendlyMessage("我的工时"); list.value = emptyList() }
        finally { loading = false }
    }
    // Refreshing is cleared when loading changes back to false, which ends the pull indicator
    // after the reload-triggered fetch.
    LaunchedEffect(loading) { if (!loading) refreshing = false }
    // The remembered lambda keeps one instance across recompositions, and the guard stops a second
    // pull from incrementing reload again while a refresh is in progress.
    val refreshState = ZRefreshState(refreshing = refreshing, onRefresh = remember { {
        if (!refreshing) { refreshing = true; reload++ }
    } })

    ZPage {
        WorkHourScreenContent(nav, selectedProject, showFillState, refreshState,
            projects, showProjectPicker, monthState, loadingState, list, errorState, reloadState).Content()
    }

    if (showProjectPicker.value) {
        ZSheet("选择项目", { showProjectPicker.value = false }) {
            WorkHourProjectPicker(projects, selectedProject, showProjectPicker)
        }
    }
    if (showFill) {
        ZSheet("填报工时", { showFill = false }) {
            // The height cap of 520 dp plus scrolling keeps the whole form reachable when the
            // keyboard or a small screen limits space.
            Column(Modifier.heightIn(max = 520.dp).verticalScroll(rememberScrollState())) {
                ZFormLabel("工作日期", required = true)
                ZField(fillDate, { fillDate = it }, placeholder = "yyyy-MM-dd")
                Spacer(Modifier.height(12.dp))
                ZFormLabel("工时（小时）", required = true)
                ZField(fillHours, { fillHours = it }, placeholder = "如 8", keyboardType = KeyboardType.Decimal)
                Spacer(Modifier.height(12.dp))
                ZFormLabel("工作类型")
                ZChips(
                    listOf("现场作业", "报告编制", "客户沟通", "内部会议").map { Triple(it, it, null) },
                    selected = fillType,
                    onSelect = { fillType = it },
                )
                Spacer(Modifier.height(12.dp))
                ZFormLabel("工作说明")
                ZField(fillRemark, { fillRemark = it }, placeholder = "简述当日工作内容", singleLine = false, maxLength = 64)
                Spacer(Modifier.height(16.dp))
                // Disabling the button while submitting prevents a second create request while the
                // first is still in flight.
                ZPrimaryButton("提交工时", enabled = !submitting, loading = submitting, onClick = {
                    val project = selectedProject.value
                    val h = fillHours.toDoubleOrNull()
                    when {
                        project == null -> toast = "请先选择项目"
                        h == null || h <= 0 -> toast = "请填写有效工时"
                        fillDate.isBlank() -> toast = "请填写工作日期"
                        else -> {
                            submitting = true
                            scope.launch {
                                try {
                                    // A blank remark is sent as null instead of an empty string.
                                    Repos.WorkHour.create(project.id, WorkHourBody(Repos.employeeId(), fillDate, h, fillType, fillRemark.ifBlank { null }))
                                    // The sheet closes and reload++ refetches the list for the
                                    // currently selected project and month.
                                    toast = "工时已提交"; showFill = false; reload++
                                } catch (ex: Exception) { toast = ex.friendlyMessage("提工时") }
                                // This runs after both success and a caught failure, so the button
                                // is enabled again either way.
                                submitting = false
                            }
                        }
                    }
                })
                Spacer(Modifier.height(12.dp))
            }
        }
    }
    ZToastAuto(toast)
}

@Composable
internal fun MonthStepButton(text: String, onClick: () -> Unit) {
    // A 34 dp white rounded square that fires onClick when tapped.
    Box(
        Modifier.size(34.dp).clip(RoundedCornerShape(10.dp)).background(Color.White)
            .clickable { onClick() },
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = ZInk2, fontSize = 18.sp)
    }
}

// 将 yyyy-MM 按月偏移 delta 个月
internal fun shiftMonth(month: String, delta: Int): String {
    val cal = Calendar.getInstance()
    cal.set(Calendar.YEAR, month.take(4).toIntOrNull() ?: 2000)
    cal.set(Calendar.MONTH, (month.substring(5, 7).toIntOrNull() ?: 1) - 1)
    // Setting the day to 1 before adding avoids rollover. Calendar starts at today, so a day of 31
    // combined with a shorter month would move into the next month. With the day at 1, month 12
    // plus 1 gives month 01 of the next year.
    cal.set(Calendar.DAY_OF_MONTH, 1)
    cal.add(Calendar.MONTH, delta)
    return SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(cal.time)
}

@Composable
fun TrainingScreen(nav: NavHostController) {
    var keyword by remember { mutableStateOf("") }
    // Both keyword and query are set on every keystroke, so each change restarts the fetch effect
    // and cancels the previous request.
    var query by remember { mutableStateOf("") }
    var reload by remember { mutableIntStateOf(0) }
    val state = remember { mutableStateOf<UiState<List<TrainingRecord>>>(UiState.Loading) }

    // 培训记录按当前员工 id 拉（取不到时传 null）
    LaunchedEffect(query, reload) { state.value = UiState.Loading; val eid = runCatching { Repos.employeeId() }.getOrNull(); state.value = try {
        UiState.Success(Repos.Training.page(employeeId = eid, keyword = query).items)
    } catch (ex: Exception) { UiState.Failed(ex.friendlyMessage("培训课程")) } }
    // Pull-to-refresh increments reload, which reruns the fetch above.
    val refresh = rememberZRefresh(state.value) { reload++ }

    ZPage {
        ZTopBar("培训课程", { nav.popBackStack() }, "培训记录与学时")
        Column(Modifier.fillMaxSize().padding(horizontal = 18.dp)) {
            Spacer(Modifier.height(12.dp))
            ZSearchBar(keyword, { keyword = it; query = it }, placeholder = "搜索培训名称 / 类型")
            Spacer(Modifier.height(10.dp))
            when (val s = state.value) {
                is UiState.Loading -> ZLoading("正在读取培训记录…")
                is UiState.Failed -> ZError(s.message) { reload++ }
                is UiState.Empty -> ZEmpty("暂无培训记录", "参加培训后记录会显示在这里")
                is UiState.Success -> if (s.data.isEmpty())
                    ZEmpty("暂无培训记录", "参加培训后记录会显示在这里")
                else ZRefreshBox(refresh, Modifier.weight(1f)) { TrainingRecordList(s.data) }
            }
        }
    }
}

@Composable
fun StandardExamScreen(nav: NavHostController) {
    var reload by remember { mutableIntStateOf(0) }
    var loading by remember { mutableStateOf(true) }
    var notOpen by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    var items by remember { mutableStateOf<List<JsonObject>>(emptyList()) }

    // 接口返回 NotFound 时视为服务未开通
    LaunchedEffect(reload) {
        // All flags are reset on each run, so a retry after notOpen or an error starts clean.
        loading = true; notOpen = false; error = ""
        try {
            // Only the first page of up to 50 tasks is requested.
            items = Repos.Biz.page("/api/zhiguan/standards/exams", mapOf("page" to "1", "size" to "50")).items
        } catch (ex: Exception) {
            // Only an ApiException of kind NotFound counts as the service not being enabled; every
            // other exception is shown as an error with a retry.
            if (ex is ApiException && ex.kind == ApiException.Kind.NotFound) notOpen = true
            else error = ex.friendlyMessage("标准宣贯考核")
        } finally {
            loading = false
        }
    }

    ZPage {
        ZTopBar("标准宣贯考核", { nav.popBackStack() }, "标准学习与考核记录")
        Column(Modifier.fillMaxSize().padding(horizontal = 18.dp)) {
            Spacer(Modifier.height(12.dp))
            // Branch order matters: loading wins first, then notOpen, then the error, and the
            // empty message only appears after a successful load with no items.
            when {
                loading -> ZLoading("正在读取考核任务…")
                notOpen -> Column {
                    ZBanner("标准宣贯考核服务暂未开通，接口已完成对接，开通后自动显示考核任务。", ZTone.Orange)
                    Spacer(Modifier.height(12.dp))
                    ZSecondaryButton("重新加载", Modifier.fillMaxWidth()) { reload++ }
                }
                error.isNotBlank() -> ZError(error) { reload++ }
                items.isEmpty() -> ZEmpty("暂无考核任务", "当前没有需要参加的标准宣贯考核")
                else -> Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
                    items.forEach { o ->
                        // 兼容多种字段名
                        val name = joStr(o, "examName", "title", "standardName").ifBlank { "标准宣贯考核" }
                        // Status, deadline and score fall back to "" when none of their keys hold
                        // a non-blank value.
                        val status = joStr(o, "status", "examStatus")
                        val deadline = joStr(o, "deadline", "endTime", "dueDate")
                        val score = joStr(o, "score", "examScore")
                        ZCard(cornerRadius = 14.dp) {
                            with(StandardExamCardContent(score, name, status, deadline)) { Content() }
                        }
                        Spacer(Modifier.height(10.dp))
                    }
                    Spacer(Modifier.height(20.dp))
                }
            }
        }
    }
}
