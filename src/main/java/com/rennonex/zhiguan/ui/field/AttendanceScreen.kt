package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.AttendanceMonthRecord
import com.rennonex.zhiguan.data.remote.AttendancePunchRecord
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.kit.ZBanner
import com.rennonex.zhiguan.ui.kit.ZPage
import com.rennonex.zhiguan.ui.kit.ZToastAuto
import com.rennonex.zhiguan.ui.kit.ZTone
import com.rennonex.zhiguan.ui.kit.ZTopBar

/** 月度考勤：按月切换，统计指标、确认本月考勤与打卡明细。 */
@Composable
fun AttendanceScreen(nav: NavHostController) {
    val scope = rememberCoroutineScope()
    val month = remember { mutableStateOf(Fmt.todayMonth()) }
    val busy = remember { mutableStateOf(false) }
    val toast = remember { mutableStateOf<String?>(null) }
    val reload = remember { mutableIntStateOf(0) }
    var monthRecord by remember { mutableStateOf<AttendanceMonthRecord?>(null) }
    var punches by remember { mutableStateOf<List<AttendancePunchRecord>>(emptyList()) }
    var error by remember { mutableStateOf("") }

    // Switching the month or confirming it reloads the month record and its punches.
    LaunchedEffect(month.value, reload.intValue) {
        error = ""
        try {
            val employeeId = Repos.employeeId()
            monthRecord = Repos.Attendance.month(employeeId, month.value)
            punches = Repos.Attendance.punchesRange(employeeId, "${month.value}-01", Fmt.monthEnd(month.value))
        } catch (e: Exception) {
            monthRecord = null
            punches = emptyList()
            error = e.displayMessage()
        }
    }

    ZPage {
        ZTopBar("月度考勤", { nav.popBackStack() })
        if (error.isNotBlank()) {
            Box(Modifier.padding(horizontal = 18.dp)) { ZBanner(error, ZTone.Red) }
        }
        Box(Modifier.fillMaxWidth().weight(1f)) {
            AttendanceScreenBoxContent(monthRecord, scope, month, busy, toast, reload, punches)(this)
        }
    }
    ZToastAuto(toast.value ?: "")
}
