package com.rennonex.zhiguan.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.AppViewModel
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZSection
import com.rennonex.zhiguan.ui.kit.ZStatStrip
import com.rennonex.zhiguan.ui.theme.ZBg
import com.rennonex.zhiguan.ui.theme.ZPurple
import com.rennonex.zhiguan.ui.theme.ZSuccess
import com.rennonex.zhiguan.ui.theme.ZWarn
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/** 「我的」Tab：个人卡片、数字概览、发起申请、薪酬与考勤、更多入口。 */
@Composable
fun ProfileScreen(nav: NavHostController, app: AppViewModel) {
    var stats by remember { mutableStateOf(ProfileStats(null, null, null)) }
    // Reloaded each time the tab is entered, so figures follow what was done on other screens.
    LaunchedEffect(Unit) { stats = loadProfileStats() }

    Column(
        Modifier
            .fillMaxSize()
            .background(ZBg)
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 18.dp),
    ) {
        Spacer(Modifier.height(14.dp))
        ZCard(padding = 18.dp) {
            PersonalInfoAvatarHeader(app)(this)
            Spacer(Modifier.height(14.dp))
            with(ProfileHeaderRows(nav, app)) { invoke() }
        }
        Spacer(Modifier.height(12.dp))
        // A figure that failed to load shows "—".
        ZStatStrip(
            listOf(
                Triple(stats.applications?.toString() ?: "—", "我的申请", ZPurple),
                Triple(stats.pendingPayslips?.toString() ?: "—", "待确认工资条", ZWarn),
                Triple(
                    when (stats.attendancePending) { true -> "待确认"; false -> "已确认"; null -> "—" },
                    "本月考勤",
                    ZSuccess,
                ),
            ),
        )
        ZSection("发起申请")
        ZCard(padding = 12.dp) { ProfileQuickEntries(nav) }
        ZSection("薪酬与考勤")
        ZCard(padding = 14.dp) { with(ProfileSettingsRows(nav)) { invoke() } }
        ZSection("更多")
        ZCard(padding = 14.dp) { ProfileScreenSettingsContent(nav)(this) }
        Spacer(Modifier.height(24.dp))
    }
}

/**
 * The three figures load side by side and each failure only blanks its own figure: applications
 * is the total of "mine" in the approval centre, pendingPayslips counts payslips not yet
 * "confirmed", attendancePending is whether this month's attendance still awaits confirmation
 * (null when there is no record for the month).
 */
private suspend fun loadProfileStats(): ProfileStats = coroutineScope {
    val applications = async { runCatching { Repos.Todo.approvals("mine", 1, 1).total }.getOrNull() }
    val payslips = async { runCatching { Repos.Payroll.myPayslips(null).count { it.ackStatus != "confirmed" } }.getOrNull() }
    val attendance = async {
        runCatching { Repos.Attendance.month(Repos.employeeId(), Fmt.todayMonth())?.let { it.status != "confirmed" } }.getOrNull()
    }
    ProfileStats(applications.await(), payslips.await(), attendance.await())
}
