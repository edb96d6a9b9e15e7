/*
 * Shows the signed-in employee's monthly performance records, with a month switcher and, when
 * available, a department comparison. Two effects feed the screen: one keyed on month and reload
 * loads the employee's own records into a UiState, and one keyed on month alone loads department
 * rows into a plain list. The month arrows in MonthHeader change month, which restarts both loads.
 * Pull-to-refresh and retry bump reload, which reloads only the employee's records. The helpers at
 * the bottom format scores, percentages and grades, and step a yyyy-MM month string.
 */
package com.rennonex.zhiguan.ui.performance

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.data.remote.DepartmentPerformanceRecord
import com.rennonex.zhiguan.data.remote.EmployeePerformanceRecord
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.kit.ZTone
import com.rennonex.zhiguan.ui.kit.ZPage
import com.rennonex.zhiguan.ui.kit.ZTopBar
import com.rennonex.zhiguan.ui.kit.ZProgress
import com.rennonex.zhiguan.ui.kit.ZLoading
import com.rennonex.zhiguan.ui.kit.ZError
import com.rennonex.zhiguan.ui.kit.ZEmpty
import com.rennonex.zhiguan.ui.kit.ZRefreshBox
import com.rennonex.zhiguan.ui.kit.rememberZRefresh
import com.rennonex.zhiguan.ui.kit.friendlyMessage
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZInk2
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.TH2
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.TCap
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CancellationException

/** 绩效 —— 移动端只读视图，呈现员工自身结果与部门对比。 */
@Composable
fun PerformanceScreen(nav: NavHostController) {
    // Selected month; shift both parses and produces the yyyy-MM form, so each arrow tap feeds its
    // result back in here.
    var month by remember { mutableStateOf(Fmt.todayMonth()) }
    // Counter whose value is never read; incrementing it only changes an effect key so the
    // employee fetch reruns for the same month.
    var reload by remember { mutableIntStateOf(0) }

    var ui by remember { mutableStateOf<UiState<List<EmployeePerformanceRecord>>>(UiState.Loading) }
    // When month changes mid-fetch, Compose cancels the old coroutine and starts a new one, so a
    // stale month's result can't overwrite the current one.
    LaunchedEffect(month, reload) {
        // Reset to Loading on every rerun, so a retry or refresh shows the loading view until the
        // new result arrives.
        ui = UiState.Loading
        ui = try {
            UiState.Success(Repos.Performance.mine(Repos.employeeId(), month))
        } catch (e: CancellationException) {
            throw e   // superseded by a newer month: not a failure
        } catch (e: Exception) {
            // Any other exception becomes Failed with the text from friendlyMessage, given the
            // screen title as context.
            UiState.Failed(e.friendlyMessage("业绩看板"))
        }
    }
    // Refresh state is built from ui; its callback bumps reload, so a pull reloads the employee's
    // records but not the department list.
    val refresh = rememberZRefresh(ui) { reload++ }

    // An empty list hides the whole comparison section, which is also what a failed load produces.
    var dept by remember { mutableStateOf<List<com.rennonex.zhiguan.data.remote.DepartmentPerformanceRecord>>(emptyList()) }
    LaunchedEffect(month) {
        // Any failure collapses to an empty list, so department errors never reach the screen and
        // never block the employee's own records.
        dept = runCatching { Repos.Performance.departments(month) }.getOrElse { emptyList() }
    }

    ZPage {
        ZTopBar(
            title = "业绩看板",
            onBack = { nav.popBackStack() },
            subtitle = "月度绩效与交付质量",
        )
        // Copy the delegated state into a local val so the branches can smart-cast it.
        when (val u = ui) {
            UiState.Loading -> ZLoading("正在读取绩效数据…")
            is UiState.Failed -> ZError(u.message, onRetry = { reload++ })
            is UiState.Empty -> {
                // The empty branch still shows the month header so the user can move to another
                // month.
                MonthHeader(
                    month = month,
                    onPrev = { month = shift(month, -1) },
                    onNext = { month = shift(month, +1) },
                )
                ZEmpty(title = "暂无绩效数据", hint = "当前月份尚未生成绩效记录")
            }
            is UiState.Success -> {
                val data = u.data
                // weight(1f) makes the refresh box fill the space left below the top bar.
                ZRefreshBox(refresh, Modifier.weight(1f)) {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // The month header is the first list item, so it scrolls away with the
                        // content.
                        item {
                            MonthHeader(
                                month = month,
                                onPrev = { month = shift(month, -1) },
                                onNext = { month = shift(month, +1) },
                            )
                        }

                        // Both headings appear only with department rows; without them the
                        // employee cards follow the month header directly, with no "我的绩效" heading.
                        if (dept.isNotEmpty()) {
                            item {
                                Text(
                                    "部门对比",
                                    style = TH2,
                                    color = ZInk,
                                    modifier = Modifier.padding(horizontal = 18.dp),
                                )
                            }
                            items(dept) { d ->
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = 18.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    // A missing department id falls back to a generic label.
                                    Text(
                                        d.departmentId ?: "部门",
                                        style = TSmall,
                                        color = ZInk,
                                        modifier = Modifier.weight(1f),
                                        maxLines = 1,
                                    )
                                    // Rank text is shown only when the record has one; the spacer
                                    // keeps the score apart either way.
                                    if (d.rank != null) Text("第${d.rank}名", style = TCap, color = ZMut)
                                    Spacer(Modifier.width(10.dp))
                                    Text("人均绩效分 ${score(d.avgPerformance)}", style = TCap, color = ZInk2)
                                }
                            }
                            item {
                                Text(
                                    "我的绩效",
                                    style = TH2,
                                    color = ZInk,
                                    modifier = Modifier.padding(horizontal = 18.dp),
                                )
                            }
                        }

                        // One card per record; an empty list leaves just the header and any
                        // department rows.
                        items(data) { r ->
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 18.dp)
                                    .clip(RoundedCornerShape(12.dp))
                                    .background(Color.White)
                                    .padding(16.dp),
                            ) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // A record without a period shows the selected month instead.
                                    Text(r.period ?: month, style = TH2, color = ZInk, modifier = Modifier.weight(1f))
                                    // Only the grade label is used here; the tone in the pair is
                                    // not applied.
                                    Text(gradeOf(r.performanceScore).first, style = TSmall, color = ZInk2)
                                }
                                Spacer(Modifier.height(6.dp))
                                Text("绩效总分 ${score(r.performanceScore)}", style = TSmall, color = ZInk)

                                Spacer(Modifier.height(6.dp))
                                Row(modifier = Modifier.fillMaxWidth()) {
                                    // percent decides per value whether it is a ratio or already a
                                    // percent.
                                    Text("采购准时 ${percent(r.purchaseTimeliness)}", style = TCap, color = ZMut, modifier = Modifier.weight(1f))
                                    Text("返工率 ${percent(r.reworkRate)}", style = TCap, color = ZMut, modifier = Modifier.weight(1f))
                                }
                                Row(modifier = Modifier.fillMaxWidth()) {
                                    Text("按时完工 ${percent(r.onTimeCompletionRate)}", style = TCap, color = ZMut, modifier = Modifier.weight(1f))
                                    Text("客户返修 ${percent(r.customerRepairRate)}", style = TCap, color = ZMut, modifier = Modifier.weight(1f))
                                }

                                Spacer(Modifier.height(10.dp))
                                LabeledProgress(
                                    label = "总分进度",
                                    progress = ((r.performanceScore ?: 0.0) / 100.0).toFloat(),
                                    color = ZInk,
                                )
                                Spacer(Modifier.height(8.dp))
                                LabeledProgress(
                                    label = "交付质量",
                                    progress = (r.deliveryQuality ?: 0.0).coerceIn(0.0, 1.0).toFloat(),
                                    color = ZInk2,
                                )
                            }
                        }
                        // Trailing spacer leaves a gap below the last card.
                        item { Spacer(Modifier.height(8.dp)) }
                    }
                }
            }
        }
    }
}

/* ── 工具 ── */

internal fun score(v: Double?): String = if (v == null) "—" else Fmt.number(v, 1)

/** 总分→等级/徽章颜色（≥90A 优秀(green)、≥80B+ 良好(blue)、≥70B 合格(purple)、≥60C 待改进(orange)、<60D 不合格(red)）。 */
internal fun gradeOf(score: Double?): Pair<String, ZTone> = when {
    // Branches are checked top-down and the first match wins; lower bounds are inclusive, so 90.0
    // is A, 89.99 is B+ and 59.9 falls to D.
    score == null -> "未评级" to ZTone.Gray
    score >= 90 -> "A 优秀" to ZTone.Green
    score >= 80 -> "B+ 良好" to ZTone.Blue
    score >= 70 -> "B 合格" to ZTone.Purple
    score >= 60 -> "C 待改进" to ZTone.Orange
    else -> "D 不合格" to ZTone.Red
}

/** 指标达成度。≤1 视为比例（0.97 → 97%），否则视为已是百分比，保留一位小数。 */
internal fun percent(v: Double?): String {
    // A missing value shows as a dash.
    if (v == null) return "—"
    // Values up to 1.0 are multiplied by 100 and truncated: 0.975 → "97%" and 1.0 → "100%". Larger
    // values, such as 97.5, are formatted by Fmt.number with one decimal.
    return if (v <= 1.0) "${(v * 100).toInt()}%" else "${Fmt.number(v, 1)}%"
}

/**
 * Expects yyyy-MM; an unparsable year becomes 2000 and an unparsable month becomes January, but
 * the string must still be at least seven characters for substring.
 */
internal fun shift(month: String, delta: Int): String {
    // Day is pinned to 1 so that today's day, such as the 31st, can't push a shorter month into
    // the next one when the fields are resolved.
    val cal = Calendar.getInstance().apply {
        set(Calendar.YEAR, month.take(4).toIntOrNull() ?: 2000)
        set(Calendar.MONTH, (month.substring(5, 7).toIntOrNull() ?: 1) - 1)
        set(Calendar.DAY_OF_MONTH, 1)
        // add carries across years: 2024-01 with -1 gives 2023-12, and 2023-12 with +1 gives
        // 2024-01.
        add(Calendar.MONTH, delta)
    }
    // The output uses the same yyyy-MM shape the parser reads, so repeated shifts chain.
    return SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(cal.time)
}

@Composable
internal fun MonthHeader(
    month: String,
    onPrev: () -> Unit,
    onNext: () -> Unit,
) {
    // Month header: a full-width row with 12dp of space above and below.
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Spacer(Modifier.height(12.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 18.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The arrows only call the callbacks; the caller owns month and decides what a
                // step means.
                StepButton("‹", onPrev)
                Text(
                    month,
                    style = TH2,
                    color = ZInk,
                    modifier = Modifier.weight(1f),
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                )
                StepButton("›", onNext)
            }
            Spacer(Modifier.height(12.dp))
        }
    }


@Composable
private fun StepButton(label: String, onClick: () -> Unit) {
    // The clip comes before background and clickable, so the white fill and the touch ripple both
    // follow the rounded 34dp square.
    Box(
        modifier = Modifier
            .size(34.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(Color.White)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { Text(label, fontSize = 18.sp, color = ZInk2) }
}

@Composable
internal fun LabeledProgress(label: String, progress: Float, color: Color) {
    // Clamped copy used for the label text: 1.3 shows "100%" and -0.2 shows "0%".
    val p = progress.coerceIn(0f, 1f)
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, style = TSmall, color = ZMut, modifier = Modifier.width(70.dp))
        Box(modifier = Modifier.weight(1f)) {
            ZProgress(progress = progress, color = color)
        }
        Spacer(Modifier.width(8.dp))
        // The percent label is truncated, not rounded: 0.876 shows "87%".
        Text("${(p * 100).toInt()}%", style = TCap, color = ZMut)
    }
}
