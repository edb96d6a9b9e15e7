/*
 * Renders the work-hour screen: a top bar with a 填报 action, a project selector, a month stepper,
 * and a body that shows loading, an error, an empty message, or the month's records with totals.
 * WorkHourScreenContent owns no data. It reads and writes state objects held by its caller, so
 * each change it makes is visible to the caller: the month, the picker flag and the reload
 * counter. WorkHourScreenActions sets the new-entry flag only while a project is selected.
 * WorkHourProjectPicker writes the chosen option into the shared project state and clears the
 * picker flag.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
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
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.WorkHourRecord
import com.rennonex.zhiguan.ui.kit.ZRefreshState
import com.rennonex.zhiguan.ui.kit.ZEmpty
import com.rennonex.zhiguan.ui.kit.ZError
import com.rennonex.zhiguan.ui.kit.ZLoading
import com.rennonex.zhiguan.ui.kit.ZRadioRow
import com.rennonex.zhiguan.ui.kit.ZRefreshBox
import com.rennonex.zhiguan.ui.kit.ZSelectRow
import com.rennonex.zhiguan.ui.kit.ZStatStrip
import com.rennonex.zhiguan.ui.kit.ZTopBar
import com.rennonex.zhiguan.ui.theme.TBodyStrong
import com.rennonex.zhiguan.ui.theme.TH2
import com.rennonex.zhiguan.ui.theme.ZBlueAccent
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZPurple

/**
 * Every constructor argument is caller-owned state. This class only reads it or sets flags and
 * counters on it. reloadState works as a counter: raising it is the only way this UI asks for a
 * reload.
 */
internal class WorkHourScreenContent(
    private val nav: NavHostController,
    private val projectState: MutableState<ProjectOption?>,
    private val showNewState: MutableState<Boolean>,
    private val refresh: ZRefreshState,
    private val projectsState: MutableState<List<ProjectOption>>,
    private val showPickerState: MutableState<Boolean>,
    private val monthState: MutableState<String>,
    private val loadingState: MutableState<Boolean>,
    private val recordsState: MutableState<List<WorkHourRecord>>,
    private val errorState: MutableState<String>,
    private val reloadState: MutableIntState
) {
    @Composable
    fun Content() {
        ZTopBar(
            title = "我的工时",
            onBack = { nav.popBackStack() },
            subtitle = "咨询项目工时填报",
            actions = { WorkHourScreenActions(projectState, showNewState) }
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 18.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(Modifier.height(12.dp))
            // The shown value joins the project's no and name with " · ", skipping blank parts.
            // For example, no "P01" with a blank name shows just "P01". With no project selected
            // it is empty, so the placeholder appears. Clicks do nothing while the project list is
            // empty.
            ZSelectRow(
                label = "项目",
                value = projectState.value?.let { p ->
                    listOf(p.no, p.name).filter { it.isNotBlank() }.joinToString(" · ")
                }.orEmpty(),
                placeholder = if (projectsState.value.isEmpty()) "暂无可用项目" else "请选择项目",
                onClick = { if (projectsState.value.isNotEmpty()) showPickerState.value = true }
            )
            Spacer(Modifier.height(10.dp))

            // 月份切换
            Row(verticalAlignment = Alignment.CenterVertically) {
                MonthStepButton("‹") {
                    // Stepping replaces monthState with the result of shiftMonth. The centred
                    // label and the caller both see the new value through that shared state.
                    monthState.value = shiftMonth(monthState.value, -1)
                }
                Text(
                    text = monthState.value,
                    style = TH2,
                    color = ZInk,
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Center
                )
                MonthStepButton("›") {
                    monthState.value = shiftMonth(monthState.value, 1)
                }
            }
            Spacer(Modifier.height(10.dp))

            // Branch order matters. The spinner shows only while loading with no records yet, so a
            // refresh over an existing list keeps the list on screen. An error outranks both empty
            // messages. A null project is checked before empty records, so it gets its own
            // message.
            when {
                loadingState.value && recordsState.value.isEmpty() -> ZLoading("正在读取工时…")
                errorState.value.isNotBlank() -> {
                    // Retry raises the shared counter by one, for example from 3 to 4. It does not
                    // clear errorState here.
                    ZError(errorState.value) { reloadState.intValue = reloadState.intValue + 1 }
                }
                projectState.value == null -> ZEmpty("暂无可用项目", "当前账号未加入咨询项目，无法填报工时")
                recordsState.value.isEmpty() -> ZEmpty("本月暂无工时", "点击右上角「填报」登记工时")
                else -> {
                    var total = 0.0
                    // Null hours count as zero. For example, hours 8, null and 4 give a total of
                    // 12.0, which shows as 12.0 hours and 12.0 / 8 = 1.5 person-days.
                    recordsState.value.forEach { total += it.hours ?: 0.0 }
                    ZStatStrip(
                        listOf(
                            Triple(Fmt.number(total, 1), "本月工时", ZPurple),
                            Triple("${recordsState.value.size}", "填报条数", ZInk),
                            Triple(Fmt.number(total / 8, 1), "折算人天", ZBlueAccent)   // 8 hours a person-day
                        )
                    )
                    Spacer(Modifier.height(10.dp))
                    // Giving the box weight(1f) lets the list take the height left below the strip
                    // instead of pushing past the column.
                    ZRefreshBox(
                        refresh = refresh,
                        modifier = Modifier.weight(1f)
                    ) {
                        // The state object is handed over rather than its list, so the scroll
                        // content reads the records itself.
                        with(RecordsScrollContent(records = recordsState)) { Content() }
                    }
                }
            }
        }
    }
}

/** 顶栏右侧「填报」：有项目时打开填报工时表单。 */
@Composable
internal fun WorkHourScreenActions(project: MutableState<ProjectOption?>, showNew: MutableState<Boolean>) {
    // Without a selected project the label is greyed with ZMut and clickable is disabled, so the
    // form flag cannot be set.
    val enabled = project.value != null
    Text(
        "填报",
        style = TBodyStrong,
        color = if (enabled) ZPurple else ZMut,
        modifier = Modifier.clickable(enabled = enabled) { showNew.value = true }.padding(horizontal = 8.dp, vertical = 6.dp),
    )
}

@Composable
internal fun ColumnScope.WorkHourProjectPicker(
    projects: MutableState<List<ProjectOption>>,
    project: MutableState<ProjectOption?>,
    showPicker: MutableState<Boolean>
) {
    // The height is capped at 420dp and the column scrolls, so a long project list stays inside
    // the sheet.
    Column(
        modifier = Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Setting the project before clearing showPicker means the choice is already stored when
        // the picker closes.
        fun pickProject(option: ProjectOption) {
            project.value = option
            showPicker.value = false
        }

        for (p in projects.value) {
            // Selection matches by id, so a reloaded option with the same id stays marked;
            // remember(p) reuses one click lambda per option.
            ZRadioRow(
                label = p.name,
                sub = p.no,
                selected = p.id == project.value?.id,
                onClick = remember(p) { { pickProject(p) } }
            )
        }
        Spacer(Modifier.height(10.dp))
    }
}
