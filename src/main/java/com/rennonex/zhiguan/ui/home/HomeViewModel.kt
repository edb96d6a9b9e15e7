/*
 * Builds the home screen state: build fetches nine sections from Repos one after another, turns
 * each failure into null, then derives counts, alert texts and card fields into a HomeData.
 * loadHome runs build through ZViewModel's load or refresh helpers into the ui state, and the init
 * block starts the first load when the view model is created.
 */
package com.rennonex.zhiguan.ui.home

import androidx.compose.runtime.mutableStateOf
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.ZViewModel

/**
 * 首页 ViewModel。每个区块独立拉取、独立降级：
 * 任一接口失败只置空该区块，其它区块照常展示；只有核心接口全部失败才判为整页错误。
 */
class HomeViewModel : ZViewModel() {

    val ui = mutableStateOf<UiState<HomeData>>(UiState.Loading)

    init { loadHome() }

    fun loadHome(silent: Boolean = false) {
        // silent picks refresh instead of load; both get the same build block and the same ui
        // state.
        if (silent) refresh(ui) { build() } else load(ui) { build() }
    }

    private suspend fun build(): HomeData {
        // 依次拉取各区块；失败时记录第一条错误信息并返回 null。
        var fail: String? = null
        // Catches any Exception from a section and yields null; fail keeps only the first message,
        // so later failures never overwrite it.
        suspend fun <T> section(block: suspend () -> T): T? = try {
            block()
        } catch (e: Exception) {
            if (fail == null) fail = e.displayMessage()
            null
        }

        val todo = section { Repos.Todo.page("pending", 1, 5) }
        val me = section { Repos.Auth.me() }
        // 按责任人过滤需用真实姓名；姓名取不到再退到显示名/用户名。
        val person = me?.personName
        val dash = section { Repos.Inspection.dashboard() }
        // person is null when me failed or has no personName, and is then passed on as null.
        val inspTask = section { Repos.Inspection.tasks("in_progress", 1, 1, person) }
        val testTask = section { Repos.Testing.taskCount(null) }
        val myPay = section { Repos.Payroll.myPayslips(null) }
        val att = section { Repos.Attendance.month(Repos.employeeId(), Fmt.todayMonth()) }
        val hazardOv = section { Repos.Hazard.overview() }
        val qcDash = section { Repos.Testing.qualityControls(null) }

        // 核心区块全部失败才算整页错误；否则有部分失败也照常展示（badge 因空数据归零）。
        if (todo == null && dash == null && testTask == null && myPay == null && qcDash == null) {
            throw IllegalStateException(fail ?: "网关连接失败，请检查网络或后端服务")
        }

        // 汇总各区块的提醒计数。
        val unackPay = myPay?.count { it.ackStatus != "confirmed" } ?: 0
        val qcWarn = qcDash?.items?.count { it.result == "out_of_control" || it.result == "warning" } ?: 0
        val todoOverdue = todo?.items?.count { (it.overdue ?: 0) > 0 } ?: 0
        val hazOverdueTotal = hazardOv?.overdueCount?.toInt() ?: 0
        val insp = (inspTask?.total ?: 0L).toInt()
        val todoTotal = (todo?.total ?: 0L).toInt()
        val pend = (hazOverdueTotal + qcWarn + todoOverdue)
        var alerts = emptyList<String>()
        if (qcWarn > 0) alerts = alerts + "质控预警 $qcWarn 项"
        if (todoOverdue > 0) alerts = alerts + "逾期待办 $todoOverdue 条"
        if (hazOverdueTotal > 0) alerts = alerts + "隐患超期 $hazOverdueTotal 条"
        if (unackPay > 0) alerts = alerts + "工资条待确认 $unackPay 条"

        // 卡片区字段
        val displayName = person ?: ""
        val orgText = listOfNotNull(me?.departmentName, me?.tenantName).joinToString(" · ")
        // Falls back from in-progress projects to all projects, then to 0.
        val activeProj = (dash?.projectInProgress ?: dash?.projectTotal ?: 0L).toInt()
        val pendingTodos = todo?.items ?: emptyList()

        return HomeData(
            name = displayName,
            dept = orgText,
            todoCount = todoTotal,
            pendingTaskCount = insp,
            alertCount = pend,
            todos = pendingTodos,
            attendance = att,
            payslip = myPay?.firstOrNull(),
            projectCount = activeProj,
            warnings = alerts,
        )
    }
}
