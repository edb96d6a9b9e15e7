/*
 * Loads the field tab's data in one go and shows it as loading, error or a pull-to-refresh body. A
 * single reload counter drives everything. The refresh gesture, the top-bar refresh action and the
 * error retry all bump it, which restarts the loading effect.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.kit.ZError
import com.rennonex.zhiguan.ui.kit.ZLoading
import com.rennonex.zhiguan.ui.kit.ZPage
import com.rennonex.zhiguan.ui.kit.ZRefreshBox
import com.rennonex.zhiguan.ui.kit.ZTopBar
import com.rennonex.zhiguan.ui.kit.rememberZRefresh

/** 现场作业（底部 Tab）：今日打卡、快捷作业、待办检验与检测任务。 */
@Composable
fun FieldScreen(nav: NavHostController) {
    val reload = remember { mutableIntStateOf(0) }
    var ui by remember { mutableStateOf<UiState<FieldData>>(UiState.Loading) }
    LaunchedEffect(reload.intValue) {
        // Reset first, so a reload replaces the old body with the loading view until the new data
        // arrives.
        ui = UiState.Loading
        ui = try {
            UiState.Success(loadFieldData())
        } catch (e: Exception) {
            // An exception from any call in loadFieldData fails the whole load; no partial data is
            // shown.
            UiState.Failed(e.displayMessage())
        }
    }
    val refresh = rememberZRefresh(ui) { reload.intValue = reload.intValue + 1 }

    ZPage {
        // The top-bar action gets the same counter, so it reloads exactly like pull-to-refresh.
        ZTopBar("现场作业", actions = { FieldScreenRefreshAction(reload)(this) })
        when (val s = ui) {
            is UiState.Success -> ZRefreshBox(refresh, Modifier.fillMaxWidth().weight(1f)) {
                FieldScreenRefreshBody(s.data, nav)
            }
            is UiState.Failed -> ZError(s.message) { reload.intValue = reload.intValue + 1 }
            else -> ZLoading("正在加载现场作业…")
        }
    }
}

/** 今日打卡、我的检验任务、检测任务与本月考勤，一次取齐。 */
private suspend fun loadFieldData(): FieldData {
    // The calls run one after another, and the employee id feeds both attendance queries.
    val employeeId = Repos.employeeId()
    // 按责任人过滤需用真实姓名，与首页一致。
    return FieldData(
        employeeId = employeeId,
        punches = Repos.Attendance.punches(employeeId, Fmt.todayDate()),
        inspections = Repos.Inspection.tasks(assignedTo = Repos.Auth.me().personName).items,
        testings = Repos.Testing.tasks().items,
        month = Repos.Attendance.month(employeeId, Fmt.todayMonth()),
    )
}
