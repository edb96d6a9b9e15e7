/*
 * Home workbench screen: HomeScreen reads HomeViewModel's ui, refreshing and toast state and
 * AppViewModel's session fields, then draws a purple header above a body chosen by the current
 * UiState, with HomeContent drawing the Success case. The header always renders, so until data
 * arrives its name and department fall back to session values and its three counters show 0.
 * Pull-to-refresh and the header refresh button both call loadHome(true), while the error retry
 * calls loadHome() with its default argument. All navigation goes through route strings on nav,
 * and the toast is layered over everything.
 */
package com.rennonex.zhiguan.ui.home

import androidx.activity.compose.BackHandler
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
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.AppViewModel
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.ui.kit.ZBanner
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZDivider
import com.rennonex.zhiguan.ui.kit.ZEmpty
import com.rennonex.zhiguan.ui.kit.ZError
import com.rennonex.zhiguan.ui.kit.ZListRow
import com.rennonex.zhiguan.ui.kit.ZLoading
import com.rennonex.zhiguan.ui.kit.ZQuickEntry
import com.rennonex.zhiguan.ui.kit.ZRefreshBox
import com.rennonex.zhiguan.ui.kit.ZRefreshState
import com.rennonex.zhiguan.ui.kit.ZSection
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZToast
import com.rennonex.zhiguan.ui.kit.ZTone
import com.rennonex.zhiguan.ui.theme.TBodyStrong
import com.rennonex.zhiguan.ui.theme.TCap
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZInk2
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZPurple
import com.rennonex.zhiguan.ui.theme.ZPurpleSoft
import com.rennonex.zhiguan.ui.theme.ZWarn
import java.util.Calendar

@Composable
fun HomeScreen(nav: NavHostController, app: AppViewModel, vm: HomeViewModel = viewModel()) {
    // These are state holders; reading .value inside composition is what makes the screen
    // recompose when loading finishes or the unread count changes.
    val ui = vm.ui
    val unread = app.unread
    // With enabled = false the empty handler never intercepts, so system back keeps its normal
    // behaviour.
    BackHandler(enabled = false) {}

    Box(Modifier.fillMaxSize().background(Color.White)) {
        // The refresh state is rebuilt each recomposition from the current refreshing value, so
        // the indicator follows the view model.
        ZRefreshBox(
            refresh = ZRefreshState(vm.refreshing.value, { vm.loadHome(true) }),
            modifier = Modifier.fillMaxSize(),
        ) {
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Reading ui.value once means the header fields and the body branch below all see
                // the same state.
                val s = ui.value
                // Fallback chain: the Success name, else the session userName, else "同事" when
                // blank; e.g. Loading with an empty userName shows "同事" and the avatar letter "同".
                val name = (if (s is UiState.Success) s.data.name else app.userName.value).ifBlank { "同事" }
                // Outside Success the department is built from non-blank session parts, e.g. dept
                // "质检部" with an empty tenant gives "质检部", and both empty gives "".
                val dept = if (s is UiState.Success) s.data.dept
                else listOf(app.userDept.value, app.tenantName.value).filter { it.isNotBlank() }.joinToString(" · ")
                // Counters stay 0 in Loading, Failed and Empty, so the header never shows stale
                // numbers from another state.
                val todo = if (s is UiState.Success) s.data.todoCount else 0
                val task = if (s is UiState.Success) s.data.pendingTaskCount else 0
                val alert = if (s is UiState.Success) s.data.alertCount else 0

                HeroHeader(
                    name = name, dept = dept, todo = todo, task = task, alert = alert,
                    unread = unread.value,
                    onRefresh = { vm.loadHome(true) },
                    onMsg = { nav.navigate("messages") { launchSingleTop = true } },
                    onProfile = { nav.navigate("profile") { launchSingleTop = true } }
                )

                when (s) {
                    is UiState.Loading -> ZLoading("正在读取工作台数据…")
                    is UiState.Failed -> ZError(s.message) { vm.loadHome() }
                    is UiState.Empty -> ZEmpty("暂无工作台数据", "当前账号还没有待办与考勤数据")
                    is UiState.Success -> HomeContent(s.data, nav, vm)
                }

                Spacer(Modifier.height(24.dp))
            }
        }
        // Drawn after ZRefreshBox in the same Box, so the toast sits on top of the scrolling
        // content.
        ZToast(vm.toast.value, 40)
    }
}

@Composable
private fun HeroHeader(
    name: String, dept: String, todo: Int, task: Int, alert: Int, unread: Int,
    onRefresh: () -> Unit, onMsg: () -> Unit, onProfile: () -> Unit
) {
    // A new Calendar is read on every recomposition; MONTH is zero-based, so a MONTH of 2 is shown
    // as "3月".
    val cal = Calendar.getInstance()
    val week = Fmt.weekLabel()
    val date = "$week ${cal.get(Calendar.MONTH) + 1}月${cal.get(Calendar.DAY_OF_MONTH)}日"
    // Only the bottom corners are rounded; statusBarsPadding comes after background so the
    // gradient runs under the status bar while the content is pushed below it.
    Box(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(topStart = 0.dp, topEnd = 0.dp, bottomStart = 26.dp, bottomEnd = 26.dp))
            .background(Brush.verticalGradient(listOf(ZPurple, Color(0xFF6C4CF0))))
            .statusBarsPadding()
            .padding(start = 18.dp, top = 14.dp, end = 18.dp, bottom = 20.dp)
    ) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text("${Fmt.greeting()}，$name", color = Color.White, fontSize = 23.sp, fontWeight = FontWeight.ExtraBold)
                    Spacer(Modifier.height(3.dp))
                    // Blank parts are dropped so an empty department doesn't leave a leading " · "
                    // before the date.
                    Text(
                        listOf(dept, date).filter { it.isNotBlank() }.joinToString(" · "),
                        color = Color.White.copy(alpha = 0.78f), fontSize = 11.5.sp
                    )
                }
                // 刷新
                Box(Modifier.size(34.dp).clip(RoundedCornerShape(50)).background(Color.White.copy(alpha = 0.16f)).clickable(onClick = onRefresh), contentAlignment = Alignment.Center) {
                    Icon(Icons.Filled.Refresh, "刷新", Modifier.size(18.dp), tint = Color.White)
                }
                Spacer(Modifier.width(8.dp))
                // 消息（带未读小红点）
                Box(Modifier.size(34.dp).clip(RoundedCornerShape(50)).background(Color.White.copy(alpha = 0.16f)).clickable(onClick = onMsg), contentAlignment = Alignment.Center) {
                    Icon(Icons.Filled.Notifications, "消息", Modifier.size(18.dp), tint = Color.White)
                    // The dot appears only for a positive count and is pinned to the top-right of
                    // the 34dp circle.
                    if (unread > 0) {
                        Box(Modifier.align(Alignment.TopEnd).offset(x = (-4).dp, y = 5.dp).size(7.dp).clip(RoundedCornerShape(50)).background(ZWarn))
                    }
                }
                Spacer(Modifier.width(8.dp))
                // 头像
                Box(Modifier.clickable(onClick = onProfile)) {
                    Box(Modifier.size(40.dp).clip(RoundedCornerShape(50)).background(Color.White.copy(alpha = 0.22f)), contentAlignment = Alignment.Center) {
                        // name is non-blank after the ifBlank fallback, so take(1) always yields a
                        // character for the avatar.
                        Text(name.take(1), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
                    }
                }
            }

            Spacer(Modifier.height(18.dp))
            // Each stat is weighted 1f, so the three share the row in equal thirds.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                HeroStat(todo.toString(), "待办审批", Modifier.weight(1f)) {}
                HeroStat(task.toString(), "待处理任务", Modifier.weight(1f)) {}
                HeroStat(alert.toString(), "预警提醒", Modifier.weight(1f)) {}
            }
        }
    }
}

@Composable
private fun HeroStat(value: String, label: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // clickable is chained onto the caller's modifier, so the weight passed in still applies.
    Column(modifier.clickable(onClick = onClick), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(value, color = Color.White, fontSize = 25.sp, fontWeight = FontWeight.ExtraBold)
        Spacer(Modifier.height(2.dp))
        Text(label, color = Color.White.copy(alpha = 0.75f), fontSize = 10.5.sp)
    }
}

@Composable
private fun HomeContent(d: HomeData, nav: NavHostController, vm: HomeViewModel) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

        if (d.warnings.isNotEmpty()) {
            Spacer(Modifier.height(14.dp))
            ZBanner(d.warnings.joinToString(" · "), ZTone.Orange, "去处理") { nav.navigate("todos") }
        }

        // 快捷入口
        Spacer(Modifier.height(18.dp))
        ZSection("快捷入口")
        // Each entry pairs (badge character, label, tone) with the route it navigates to.
        val entries = listOf(
            Triple("审", "今日审批", ZTone.Purple) to "todos",
            Triple("检", "现场检验", ZTone.Blue) to "field",
            Triple("测", "检测任务", ZTone.Cyan) to "testing",
            Triple("扫", "样品扫码", ZTone.Purple) to "scan",
            Triple("勤", "考勤打卡", ZTone.Orange) to "punch",
            Triple("薪", "我的工资", ZTone.Green) to "payslip",
            Triple("项", "我的项目", ZTone.Blue) to "projects",
            Triple("讯", "消息中心", ZTone.Pink) to "messages",
            Triple("快", "快捷打卡", ZTone.Orange) to "lock_punch",
            Triple("录", "通讯录", ZTone.Cyan) to "contacts",
            Triple("绩", "业绩看板", ZTone.Purple) to "performance",
            Triple("签", "在线签名", ZTone.Green) to "signature",
            Triple("帮", "帮助中心", ZTone.Pink) to "help",
        )
        // Thirteen entries split into rows of 4, 4, 4 and 1.
        entries.chunked(4).forEach { row ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                row.forEach { (e, route) ->
                    ZQuickEntry(e.first, e.second, e.third, Modifier.weight(1f)) { nav.navigate(route) }
                }
                // Empty slots are filled with weighted spacers, so the lone last entry keeps a
                // quarter width instead of stretching across the row.
                repeat(4 - row.size) { Spacer(Modifier.weight(1f)) }
            }
            Spacer(Modifier.height(6.dp))
        }

        // 待我处理
        Spacer(Modifier.height(16.dp))
        ZSection("待我处理", if (d.todoCount > 0) "全部 ${d.todoCount} 条" else "全部", { nav.navigate("todos") { launchSingleTop = true } })
        ZCard(padding = 14.dp) {
            if (d.todos.isEmpty()) {
                Text("当前没有待处理事项", Modifier.padding(vertical = 6.dp), color = ZMut, style = TSmall)
            } else {
            d.todos.take(3).forEachIndexed { i, t ->
                ZListRow(
                    title = t.title ?: "待办事项",
                    subtitle = listOfNotNull(t.bizNo, t.projectNo, t.dueDate?.take(10)).joinToString(" · "),
                    leading = { Box(Modifier.size(3.dp)) { } },
                    onClick = { nav.navigate("todo_detail/${t.id}") }
                )
                if (i < minOf(2, d.todos.size - 1)) ZDivider()
            }
            }
        }

        // 今日考勤
        Spacer(Modifier.height(16.dp))
        ZSection("今日考勤", "打卡记录", { nav.navigate("attendance") })
        ZCard(padding = 14.dp) {
            // A null attendance swaps both lines for placeholder text; inside the record, a null
            // lateCount is shown as 0.
            val a = d.attendance
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(
                        if (a == null) "本月考勤未生成"
                        else "应出勤 ${Fmt.number(a.shouldAttendDays, 1)} 天 · 实出勤 ${Fmt.number(a.actualAttendDays, 1)} 天",
                        color = ZInk,
                        style = TBodyStrong
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        if (a == null) "点击进入打卡页查看今日记录"
                        else "加班 ${Fmt.number(a.overtimeHours, 1)} 小时 · 迟到 ${a.lateCount ?: 0} 次",
                        color = ZMut, style = TSmall
                    )
                }
                // clip, background and clickable come before padding, so the pill's colour and tap
                // area include its inner padding.
                Box(
                    Modifier.clip(RoundedCornerShape(50)).background(ZPurpleSoft)
                        .clickable(onClick = { nav.navigate("punch") })
                        .padding(horizontal = 14.dp, vertical = 8.dp), contentAlignment = Alignment.TopStart
                ) {
                    Text("去打卡", color = ZPurple, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
        }

        // 本月工资（金额以掩码显示）
        Spacer(Modifier.height(16.dp))
        ZSection("本月工资", "工资条", { nav.navigate("payslip") })
        ZCard(padding = 16.dp) {
            // Salary amounts are always shown masked as "****"; only the month, acknowledgement
            // status and project count come from the data.
            val p = d.payslip
            if (p == null) {
                Text("本月工资条尚未生成", color = ZMut, style = TSmall)
            } else {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Bottom) {
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        // A null salaryMonth falls back to "本月".
                        Text("${p.salaryMonth ?: "本月"} 实发（元）", color = ZMut, style = TCap)
                        Spacer(Modifier.height(2.dp))
                        Text("****", color = ZPurple, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)
                    }
                    // The tag's text comes from Fmt.ackStatusLabel, and its tone maps "confirmed"
                    // to green, "objected" to red, and any other value, null included, to orange.
                    ZTag(Fmt.ackStatusLabel(p.ackStatus), when (p.ackStatus) {
                        "confirmed" -> ZTone.Green; "objected" -> ZTone.Red; else -> ZTone.Orange
                    })
                }
                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(20.dp), verticalAlignment = Alignment.Top) {
                    MiniMetric("应发", "****")
                    MiniMetric("扣款", "****")
                    // The project count is the only unmasked figure in this row.
                    MiniMetric("项目", "${d.projectCount} 个")
                }
            }
        }
    }
}

@Composable
private fun MiniMetric(label: String, value: String) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(label, color = ZMut, style = TCap)
        Text(value, color = ZInk2, style = TBodyStrong)
    }
}
