package com.rennonex.zhiguan.ui.todo

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.ZViewModel
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Todo 页 ViewModel：按 待办/已办 模式与 tab 聚合各数据源的列表，并拉取各分类计数。
 */
class TodoViewModel : ZViewModel() {

    /** 当前 tab：all | task | confirm | warning | approval */
    val tab = mutableStateOf("all")

    /** 待办/已办 切换 */
    val mode = mutableStateOf("todo")   // todo | done

    /** 各分类计数（失败时保持原值，不挡列表渲染） */
    val counts = mutableStateOf(TodoCounts())

    /**
     * List state for the screen. It starts as Loading and is replaced by the load and refresh
     * helpers inherited from ZViewModel.
     */
    val ui = mutableStateOf<UiState<List<TodoItem>>>(UiState.Loading)

    init { loadList(); loadCounts() }

    /** 切 tab 后重取对应数据源 */
    fun select(key: String) {
        // Tapping the current tab again does not refetch the list; counts are never refetched
        // here.
        if (tab.value == key) return
        tab.value = key
        loadList()
    }

    /** 切换 待办 / 已办，并将 tab 重置为 all */
    fun selectMode(value: String) {
        if (mode.value == value) return
        mode.value = value
        // The tab is reset before loadList so the refetch and the empty hint both see the new mode
        // with tab "all". In done mode the tab is ignored anyway.
        tab.value = "all"
        loadList()
    }

    /** 重新加载列表与计数 */
    fun reload() {
        // Unlike select and selectMode, this also refreshes the counts.
        loadList()
        loadCounts()
    }

    /** 拉取各分类计数（失败静默，不阻塞列表） */
    private fun loadCounts() {
        // This runs apart from the list load. An exception escaping the scope is swallowed, so
        // counts keeps its previous value.
        viewModelScope.launch {
            try {
                // coroutineScope waits for all seven async jobs. Each job wraps its call in
                // runCatching, so one failing source adds 0 instead of cancelling the others.
                counts.value = coroutineScope {
                    // A page of size 1 is enough because only the total is read; a null total
                    // counts as 0.
                    val todoC = async { runCatching { Repos.Todo.page("pending", 1, 1).total ?: 0L }.getOrDefault(0L) }
                    val apprC = async { runCatching { Repos.Todo.approvals("todo", 1, 1).total ?: 0L }.getOrDefault(0L) }
                    val inspC = async { runCatching { Repos.Inspection.tasks("in_progress", 1, 1).total ?: 0L }.getOrDefault(0L) }
                    val testC = async { runCatching { Repos.Testing.tasks("data_entry", 1, 1).total ?: 0L }.getOrDefault(0L) }
                    val qcC = async {
                        // Quality-control and payslip counts are computed on the client from the
                        // returned lists, not from a server total.
                        runCatching { Repos.Testing.qualityControls(null).items.count { it.result == "out_of_control" || it.result == "warning" } }
                            .getOrDefault(0)
                    }
                    val payC = async { runCatching { Repos.Payroll.myPayslips(null).count { it.ackStatus != "confirmed" } }.getOrDefault(0) }
                    // The overdue todos that warnings() lists beside the QC items.
                    val overC = async { runCatching { Repos.Todo.page("pending", 1, 1, overdue = 1).total ?: 0L }.getOrDefault(0L) }

                    val approvalCount = apprC.await()
                    // warning adds an Int from the QC list to an overdue total converted from
                    // Long. The task count sums inspection and testing totals.
                    TodoCounts(
                        all = (todoC.await() + approvalCount).toInt(),
                        approval = approvalCount.toInt(),
                        task = (inspC.await() + testC.await()).toInt(),
                        warning = qcC.await() + overC.await().toInt(),
                        confirm = payC.await(),
                    )
                }
            } catch (e: Exception) { /* 计数失败静默 */ }
        }
    }

    /** 首屏加载列表，空列表时显示当前 tab 的空态文案 */
    fun loadList() {
        // The empty predicate treats an empty list as the empty state. The hint is computed at
        // call time from the current mode and tab.
        load(ui, { it.isEmpty() }, emptyHint()) { fetchList() }
    }

    /** 下拉刷新列表，并重拉计数 */
    fun pullRefresh() { refresh(ui, { it.isEmpty() }, emptyHint()) { fetchList() }; loadCounts() }

    /** 当前模式 / tab 对应的空态引导文案 */
    private fun emptyHint(): String = if (mode.value == "done") "暂无已办记录" else emptyHintFor(tab.value)

    /**
     * 按模式与 tab 取列表：
     * - done 模式：已办（审批 + 执纲已完成）
     * - all：执纲待办 + 审批
     * - approval：仅审批流
     * - task：检验任务 + 检测任务（进行中/待录入）
     * - confirm：工资条待确认
     * - warning：执纲逾期 + 质控失控/警告
     */
    private suspend fun fetchList(): List<TodoItem> {
        // Done mode returns completed records whatever tab is selected.
        if (mode.value == "done") return doneItems()
        // Any key not listed, including "all", falls through to allItems.
        return when (tab.value) {
            "approval" -> approvals()
            "task" -> tasks()
            "warning" -> warnings()
            "confirm" -> confirms()
            else -> allItems()
        }
    }

    /** 已办 Tab：合并审批已办结 + 执纲已完成；两源都无数据且有失败时抛出首个错误 */
    private suspend fun doneItems(): List<TodoItem> {
        val out = mutableListOf<TodoItem>()
        // Holds the first failure only; a later failure is kept only if none was recorded before.
        var first: Exception? = null
        run {
            try {
                // The id falls back to instanceId and then to an empty string; such rows are
                // removed by the final filter.
                Repos.Todo.approvals("done", pageNum = 1, size = 20).items.forEach { v ->
                    out.add(TodoItem(
                        id = v.id ?: v.instanceId ?: "",
                        kind = TodoItem.Kind.APPROVAL,
                        title = v.workflowName ?: "审批任务",
                        meta = listOfNotNull(
                            v.nodeName,
                            v.initiator?.let { "发起人 $it" },
                            Fmt.shortTime(v.completedAt ?: v.createdAt)
                        ).joinToString(" · "),
                        tag = "已办结",
                        tone = "green"
                    ))
                }
            } catch (e: Exception) { first = e }
        }
        run {
            try {
                Repos.Todo.page("completed", pageNum = 1, size = 20).items.forEach { t ->
                    out.add(TodoItem(
                        id = t.id ?: "",
                        kind = TodoItem.Kind.ZHIYING,
                        title = t.title ?: "待办事项",
                        meta = listOfNotNull(
                            t.bizNo, t.projectNo,
                            Fmt.shortTime(t.completedAt)
                        ).joinToString(" · "),
                        tag = "已完成",
                        tone = "gray"
                    ))
                }
            } catch (e: Exception) { first = first ?: e }
        }
        if (out.isEmpty() && first != null) throw first
        // Blank-id rows are filtered after the merge, so a source whose rows all lack ids still
        // counts as non-empty for the throw check above.
        return out.filter { it.id.isNotBlank() }
    }

    // 各 tab 的空态文案
    private fun emptyHintFor(key: String) = when (key) {
        "approval" -> "没有待你审批的流程"
        "task" -> "当前没有进行中的检验/检测任务"
        "warning" -> "没有预警事项"
        "confirm" -> "没有待确认的工资条"
        else -> "待办已全部处理完成"
    }

    /** 全部：审批 + 执纲待办。单源失败按空处理；两源都为空时重取审批，以便抛出真实错误 */
    private suspend fun allItems(): List<TodoItem> {
        val out = mutableListOf<TodoItem>()
        // Each source failure becomes an empty list here, so one failing source cannot hide the
        // other.
        val appro = runCatching { approvals() }.getOrNull().orEmpty()
        val zhi = runCatching { zhiying() }.getOrNull().orEmpty()
        out += appro
        out += zhi
        // The results are discarded. These calls only matter when one throws, so that a failure
        // of either source is surfaced instead of an empty list. If both succeed and are empty
        // again, the empty list is returned.
        if (appro.isEmpty() && zhi.isEmpty()) { approvals(); zhiying() } // 两源都空/都失败：再取一次两源，失败则抛出真实错误
        return out
    }

    /**
     * Pending approvals show a relative creation time in meta and carry priority and dueDate
     * through; a failure propagates to the caller.
     */
    private suspend fun approvals(): List<TodoItem> =
        Repos.Todo.approvals(type = "todo", pageNum = 1, size = 20).items.map { v ->
            TodoItem(
                id = v.id ?: v.instanceId ?: "",
                kind = TodoItem.Kind.APPROVAL,
                title = v.workflowName ?: "审批任务",
                meta = listOfNotNull(
                    v.nodeName,
                    v.initiator?.let { "发起人 $it" },
                    v.createdAt?.let { Fmt.relative(it) }
                ).joinToString(" · "),
                tag = "待审批",
                tone = "orange",
                priority = v.priority,
                dueDate = v.dueDate
            )
        }.filter { it.id.isNotBlank() }

    /** 执纲待办（pending），逾期的标为已超期 */
    private suspend fun zhiying(): List<TodoItem> =
        Repos.Todo.page("pending", pageNum = 1, size = 20).items.map { t ->
            val overdue = (t.overdue ?: 0) > 0
            // A null overdue field counts as not overdue. take(10) keeps at most the first ten
            // characters of dueDate for the meta line.
            TodoItem(
                id = t.id ?: "",
                kind = TodoItem.Kind.ZHIYING,
                title = t.title ?: "待办事项",
                meta = listOfNotNull(
                    t.bizNo,
                    t.projectNo,
                    t.dueDate?.take(10)
                ).joinToString(" · "),
                tag = if (overdue) "已超期" else "待处理",
                tone = if (overdue) "red" else "blue",
                priority = t.severity,
                dueDate = t.dueDate
            )
        }.filter { it.id.isNotBlank() }

    /** 检验任务 + 检测任务（进行中 / 待录入） */
    private suspend fun tasks(): List<TodoItem> {
        // This uses the same merge rule as doneItems: inspection tasks first, then testing tasks
        // awaiting data entry.
        val out = mutableListOf<TodoItem>()
        var first: Exception? = null
        run {
            try {
                // The title falls back from taskName to itemName to a default label.
                Repos.Inspection.tasks("in_progress", page = 1, size = 20).items.forEach { t ->
                    out.add(TodoItem(
                        id = t.id ?: "",
                        kind = TodoItem.Kind.INSPECTION,
                        title = t.taskName ?: t.itemName ?: "检验任务",
                        meta = listOfNotNull(t.taskNo, t.itemName, t.dueDate?.take(10)).joinToString(" · "),
                        tag = Fmt.taskStatusLabel(t.status),
                        tone = "blue"
                    ))
                }
            } catch (e: Exception) { first = e }
        }
        run {
            try {
                Repos.Testing.tasks("data_entry", pageNum = 1, size = 20).items.forEach { t ->
                    out.add(TodoItem(
                        id = t.id ?: "",
                        kind = TodoItem.Kind.TESTING,
                        title = t.testItem ?: "检测任务",
                        meta = listOfNotNull(t.testStandard, t.sampleNo, t.dueDate?.take(10)).joinToString(" · "),
                        tag = "待录入",
                        tone = "cyan"
                    ))
                }
            } catch (e: Exception) { first = first ?: e }
        }
        // The first error is thrown only when neither source produced any row.
        if (out.isEmpty() && first != null) throw first
        return out.filter { it.id.isNotBlank() }
    }

    /** 预警：执纲待办超期 + 质控失控/警告 */
    private suspend fun warnings(): List<TodoItem> {
        val out = mutableListOf<TodoItem>()
        var first: Exception? = null
        run { // 执纲超期
            try {
                Repos.Todo.page("pending", pageNum = 1, size = 20, overdue = 1).items.forEach { t ->
                    out.add(TodoItem(
                        id = t.id ?: "",
                        kind = TodoItem.Kind.ZHIYING,
                        title = t.title ?: "超期事项",
                        meta = listOfNotNull(t.bizNo, t.dueDate?.let { "截止 $it" }).joinToString(" · "),
                        tag = "已超期",
                        tone = "red"
                    ))
                }
            } catch (e: Exception) { first = e }
        }
        run { // 质控失控/警告
            try {
                // Only results "out_of_control" and "warning" are kept. The first is tagged 失控 and
                // the other 警告, and both get tone red.
                Repos.Testing.qualityControls(null).items
                    .filter { it.result == "out_of_control" || it.result == "warning" }
                    .forEach { q ->
                        out.add(TodoItem(
                            id = q.id ?: "",
                            kind = TodoItem.Kind.QC,
                            title = "质控预警 · ${q.testItem ?: "检测项"}",
                            meta = "实测 ${q.actualValue ?: "—"} / 期望 ${q.expectedValue ?: "—"} · ${Fmt.relative(q.recordedAt)}",
                            tag = if (q.result == "out_of_control") "失控" else "警告",
                            tone = "red"
                        ))
                    }
            } catch (e: Exception) { first = first ?: e }
        }
        // Returns whatever rows loaded; the first error is thrown only when both sources failed or
        // returned nothing after an error.
        if (out.isEmpty() && first != null) throw first
        // Blank ids are dropped last, as in the other merged fetchers.
        return out.filter { it.id.isNotBlank() }
    }

    /** 工资条待确认：我的工资条中尚未确认的 */
    private suspend fun confirms(): List<TodoItem> =
        Repos.Payroll.myPayslips(null)
            .filter { it.ackStatus != "confirmed" }
            .map { p ->
                TodoItem(
                    id = p.id ?: "",
                    kind = TodoItem.Kind.PAYSLIP,
                    title = "${p.salaryMonth ?: "本月"} 工资条待确认",
                    meta = "工资条已生成，点击进入验证后查看",
                    tag = Fmt.ackStatusLabel(p.ackStatus),
                    tone = "purple"
                )
            }
            .filter { it.id.isNotBlank() }
}
