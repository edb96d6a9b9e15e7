// Stand-in for the company's gateway (see StubGateway.kt): the to-do and approval endpoints — the
// caller's project to-dos (list by status / overdue, detail, complete), the approvals center
// (tasks waiting for the caller, tasks the caller handled, applications the caller started), a
// task's detail with its history, approve / reject / transfer / add-signer, and an application's
// detail. The applications and approval tasks are this file's seeded ones plus those in
// StubState.applyData (so what the apply screens submit shows up here too); this file keeps each
// task's node and times and the history of what was done.
package com.rennonex.zhiguan.stub

import com.google.gson.Gson
import com.google.gson.JsonObject

/** One project to-do of an employee. */
class ProjectTodoRow(
    val id: String, val tenantId: String, val assigneeId: String, val bizType: String, val bizNo: String,
    val projectId: String?, val projectNo: String?, val title: String, val severity: String,
    val dueDate: String, val createdAt: String, var remark: String?,
    val attachmentIds: List<String> = emptyList(),
    var status: String = "pending", var completedBy: String? = null, var completedAt: String? = null,
)

/** The node, times and priority of one approval task. */
class TaskMeta(val nodeName: String, val createdAt: String, val dueDate: String?, val priority: String?, var completedAt: String? = null)

/** One step in an application's history (after its submission). */
class FlowStep(val id: String, val applicationId: String, val operatorId: String, val action: String, val comment: String?, val at: String)

class TodoData(private val state: StubState) {
    var seq = 1
    val todos = mutableListOf<ProjectTodoRow>()
    /** Seeded applications and the tasks made here (transfer, add-signer); the apply screens' ones stay in applyData. */
    val apps = mutableListOf<Application>()
    val tasks = mutableListOf<ApprovalTask>()
    val allApps: List<Application> get() = apps + state.applyData.applications
    val allTasks: List<ApprovalTask> get() = tasks + state.applyData.tasks
    val meta = mutableMapOf<String, TaskMeta>()
    val steps = mutableListOf<FlowStep>()
    /** When an application reached its end (approved / rejected). */
    val finishedAt = mutableMapOf<String, String>()

    private fun ago(hours: Long) = state.isoTime(state.now() - hours * 3_600_000L)
    private fun dayOffset(days: Long) = state.isoTime(state.now() + days * 86_400_000L).take(10)

    init {
        for (e in state.employees) {
            todos += ProjectTodoRow("td-${e.id}-1", e.tenantId, e.id, "report", "WT-2026-0412", "p-001", "XM-2026-001",
                "复核 WT-2026-0412 水质检测原始记录", "high", dayOffset(2), ago(20), "原始记录需在报告编制前复核签字")
            todos += ProjectTodoRow("td-${e.id}-2", e.tenantId, e.id, "site", "XC-2026-118", "p-002", "XM-2026-002",
                "上传钱塘大桥现场检测照片", "medium", dayOffset(-1), ago(60), null, listOf("f-2031"))
            todos += ProjectTodoRow("td-${e.id}-3", e.tenantId, e.id, "drawing", "DWG-2026-031", "p-003", "XM-2026-003",
                "确认图纸 DWG-2026-031 修订", "low", dayOffset(5), ago(8), null)
            todos += ProjectTodoRow("td-${e.id}-4", e.tenantId, e.id, "ncr", "NCR-2026-007", "p-001", "XM-2026-001",
                "整改 NCR-2026-007 不符合项", "medium", dayOffset(-3), ago(120), "已整改并上传复查记录",
                status = "completed", completedBy = e.id, completedAt = ago(30))
        }
        // Each employee approves the applications of the next colleague in the same tenant.
        val lastMonth = java.time.YearMonth.parse(state.isoTime(state.now()).take(7)).minusMonths(1)
        for (t in state.tenants) {
            val staff = state.employees.filter { it.tenantId == t.id }
            if (staff.size < 2) continue
            staff.forEachIndexed { i, approver ->
                val a = staff[(i + 1) % staff.size]
                fun app(kind: String, title: String, status: String, hours: Long, fields: Map<String, Any?>): Application =
                    Application("wf-ap-${seq++}", t.id, a.id, kind, title, ago(hours), approver.id, status, fields).also { apps += it }
                fun task(app: Application, node: String, status: String, priority: String?): ApprovalTask =
                    ApprovalTask("wf-tk-${seq++}", app.id, approver.id, status).also {
                        tasks += it
                        meta[it.id] = TaskMeta(node, app.createdAt, dayOffset(2), priority)
                    }
                fun step(app: Application, task: ApprovalTask, action: String, comment: String?, hours: Long) {
                    steps += FlowStep("fs-${seq++}", app.id, approver.id, action, comment, ago(hours))
                    meta[task.id]?.completedAt = ago(hours)
                    if (action == "approve" || action == "reject") finishedAt[app.id] = ago(hours)
                }
                val leave = app("leave:annual", "请假申请 年假 3 天", "approved", 200,
                    mapOf("leaveType" to "annual", "days" to 3, "hours" to 24.0, "reason" to "家中有事", "projectId" to "p-001",
                        "startDate" to lastMonth.atDay(10).toString(), "endDate" to lastMonth.atDay(12).toString()))
                step(leave, task(leave, "部门审批", "approved", "normal"), "approve", "同意", 190)
                app("overtime", "加班申请 周六 4 小时", "pending", 6,
                    mapOf("hours" to 4, "reason" to "赶 WT-2026-0412 检测报告")).let { task(it, "部门审批", "pending", "high") }
                val fix = app("punch_fix", "补卡申请 上班卡", "rejected", 100,
                    mapOf("date" to dayOffset(-40), "time" to "08:58", "type" to "in", "reason" to "忘记打卡"))
                step(fix, task(fix, "部门审批", "rejected", null), "reject", "当天无出勤记录，补卡理由不充分", 90)
                app("trip", "出差申请 苏州", "pending", 3,
                    mapOf("days" to 2, "purpose" to "苏州工厂驻场检验", "projectId" to "p-002")).let { task(it, "部门审批", "pending", "normal") }
                val out = app("out_trip", "外出登记 城西厂区", "running", 30,
                    mapOf("days" to 1, "reason" to "城西厂区环境采样", "type" to "field"))
                step(out, task(out, "部门审批", "approved", null), "approve", "同意外出", 28)
                finishedAt.remove(out.id)
                task(out, "分管领导审批", "pending", "low")
            }
        }
    }

    fun metaOf(t: ApprovalTask): TaskMeta = meta.getOrPut(t.id) {
        val app = allApps.first { it.id == t.applicationId }
        TaskMeta("部门审批", app.createdAt, null, null)
    }
}

val StubState.todoData: TodoData get() = data { TodoData(it) }

internal fun todoRoutes(): List<StubGateway.Route> = listOf(
    StubGateway.Route("GET", Regex("api/zhiying/todos"), true, ::todoPage),
    StubGateway.Route("GET", Regex("api/zhiying/todos/([^/]+)"), true) { c -> todoJson(c, myTodo(c, c.params[0])) },
    StubGateway.Route("POST", Regex("api/zhiying/todos/([^/]+)/complete"), true, ::completeTodo),
    StubGateway.Route("GET", Regex("api/workflow/approvals/center"), true, ::approvalCenter),
    StubGateway.Route("GET", Regex("api/workflow/approvals/detail/([^/]+)"), true, ::applicationDetail),
    StubGateway.Route("GET", Regex("api/workflow/tasks/([^/]+)"), true) { c -> taskDetail(c, findTask(c, c.params[0])) },
    StubGateway.Route("POST", Regex("api/workflow/tasks/([^/]+)/complete"), true) { c -> act(c, "approve") },
    StubGateway.Route("POST", Regex("api/workflow/tasks/([^/]+)/reject"), true) { c -> act(c, "reject") },
    StubGateway.Route("POST", Regex("api/workflow/tasks/([^/]+)/transfer"), true) { c -> act(c, "transfer") },
    StubGateway.Route("POST", Regex("api/workflow/tasks/([^/]+)/add-sign"), true) { c -> act(c, "addSign") },
)

private val gson = Gson()

private fun StubGateway.Call.paging(): Pair<Int, Int> =
    (query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1) to (query["size"]?.toIntOrNull()?.coerceIn(1, 100) ?: 20)

private fun StubGateway.Call.pageOf(rows: List<Any>): Any {
    val (page, size) = paging()
    return mapOf("list" to rows.drop((page - 1) * size).take(size), "total" to rows.size, "page" to page, "size" to size)
}

private fun StubGateway.Call.nameOf(employeeId: String?) = state.employees.firstOrNull { it.id == employeeId }?.name

// ---------------- project to-dos ----------------

private fun StubGateway.Call.overdue(t: ProjectTodoRow) =
    t.status == "pending" && t.dueDate < state.isoTime(state.now()).take(10)

private fun todoJson(c: StubGateway.Call, t: ProjectTodoRow) = mapOf(
    "id" to t.id, "bizType" to t.bizType, "bizId" to t.bizNo, "bizNo" to t.bizNo, "projectId" to t.projectId,
    "projectNo" to t.projectNo, "title" to t.title, "severity" to t.severity, "status" to t.status,
    "overdue" to if (c.overdue(t)) 1 else 0, "dueDate" to t.dueDate, "assigneeId" to t.assigneeId,
    "remark" to t.remark, "completedBy" to t.completedBy, "completedAt" to t.completedAt,
    "createdAt" to t.createdAt, "attachmentIds" to t.attachmentIds,
)

private fun myTodo(c: StubGateway.Call, id: String): ProjectTodoRow {
    val t = c.state.todoData.todos.firstOrNull { it.id == id && it.tenantId == c.me.tenantId } ?: throw Fail(404, "待办不存在或已删除")
    if (t.assigneeId != c.employee().id) throw Fail(40300, "该待办不属于你")
    return t
}

private fun todoPage(c: StubGateway.Call): Any {
    val me = c.employee()
    val status = c.query["status"]?.takeIf { it.isNotBlank() }
    val overdueOnly = c.query["overdue"] == "1"
    val keyword = c.query["keyword"]?.trim()?.takeIf { it.isNotBlank() }
    val rows = c.state.todoData.todos
        .filter { it.assigneeId == me.id && (status == null || it.status == status) }
        .filter { !overdueOnly || c.overdue(it) }
        .filter { keyword == null || it.title.contains(keyword) || it.bizNo.contains(keyword) }
        .sortedWith(compareBy<ProjectTodoRow> { it.status != "pending" }.thenBy { it.dueDate })
    return c.pageOf(rows.map { todoJson(c, it) })
}

private fun completeTodo(c: StubGateway.Call): Any {
    val t = myTodo(c, c.params[0])
    if (t.status == "completed") throw Fail(40901, "该待办已完成")
    t.status = "completed"
    t.completedBy = c.employee().id
    t.completedAt = c.state.isoTime(c.state.now())
    c.query["remark"]?.trim()?.takeIf { it.isNotBlank() }?.let { t.remark = it }
    return todoJson(c, t)
}

// ---------------- approvals ----------------

private fun StubGateway.Call.appOf(t: ApprovalTask) = state.todoData.allApps.first { it.id == t.applicationId }

private fun StubGateway.Call.tasksOf(app: Application) = state.todoData.allTasks.filter { it.applicationId == app.id }

private fun StubGateway.Call.currentNode(app: Application): String =
    tasksOf(app).lastOrNull { it.status == "pending" }?.let { state.todoData.metaOf(it).nodeName } ?: "end_event"

private fun findTask(c: StubGateway.Call, id: String): ApprovalTask {
    val t = c.state.todoData.allTasks.firstOrNull { it.id == id } ?: throw Fail(404, "审批任务不存在")
    if (c.appOf(t).tenantId != c.me.tenantId) throw Fail(404, "审批任务不存在")
    return t
}

private fun formData(app: Application): JsonObject = gson.toJsonTree(app.fields.filterValues { it != null }).asJsonObject

private fun histories(c: StubGateway.Call, app: Application): List<Map<String, Any?>> =
    listOf(mapOf("id" to "fs-${app.id}-submit", "operator" to c.nameOf(app.employeeId), "action" to "submit", "comment" to null, "createdAt" to app.createdAt)) +
        c.state.todoData.steps.filter { it.applicationId == app.id }.map {
            mapOf("id" to it.id, "operator" to c.nameOf(it.operatorId), "action" to it.action, "comment" to it.comment, "createdAt" to it.at)
        }

private fun taskJson(c: StubGateway.Call, t: ApprovalTask): Map<String, Any?> {
    val app = c.appOf(t)
    val m = c.state.todoData.metaOf(t)
    return mapOf(
        "id" to t.id, "instanceId" to app.id, "workflowName" to app.title, "workflowCode" to app.kind,
        "nodeName" to m.nodeName, "initiator" to app.employeeId, "initiatorName" to c.nameOf(app.employeeId),
        "assignee" to c.nameOf(t.assigneeEmployeeId), "status" to t.status, "businessLine" to app.kind.substringBefore(':'),
        "businessKey" to app.id, "createdAt" to m.createdAt, "dueDate" to m.dueDate, "formData" to formData(app),
    )
}

private fun taskDetail(c: StubGateway.Call, t: ApprovalTask) = mapOf("task" to taskJson(c, t), "histories" to histories(c, c.appOf(t)))

private fun approvalCenter(c: StubGateway.Call): Any {
    val me = c.employee()
    val d = c.state.todoData
    val keyword = c.query["keyword"]?.trim()?.takeIf { it.isNotBlank() }
    val line = c.query["businessLine"]?.takeIf { it.isNotBlank() }
    fun keep(app: Application) = app.tenantId == me.tenantId &&
        (keyword == null || app.title.contains(keyword)) && (line == null || app.kind.substringBefore(':') == line)
    fun taskRow(t: ApprovalTask): Map<String, Any?> {
        val app = c.appOf(t)
        val m = c.state.todoData.metaOf(t)
        return mapOf(
            "id" to t.id, "instanceId" to app.id, "workflowName" to app.title, "workflowCode" to app.kind,
            "businessType" to app.kind.substringBefore(':'), "nodeName" to m.nodeName, "initiator" to c.nameOf(app.employeeId),
            "status" to t.status, "priority" to m.priority, "createdAt" to m.createdAt, "completedAt" to m.completedAt, "dueDate" to m.dueDate,
        )
    }
    val rows: List<Map<String, Any?>> = when (val type = c.query["type"] ?: "todo") {
        "todo" -> d.allTasks.filter { it.assigneeEmployeeId == me.id && it.status == "pending" && keep(c.appOf(it)) }
            .sortedByDescending { c.state.todoData.metaOf(it).createdAt }.map(::taskRow)
        "done" -> d.allTasks.filter { it.assigneeEmployeeId == me.id && it.status != "pending" && keep(c.appOf(it)) }
            .sortedByDescending { c.state.todoData.metaOf(it).completedAt ?: "" }.map(::taskRow)
        "mine" -> d.allApps.filter { it.employeeId == me.id && keep(it) }.sortedByDescending { it.createdAt }.map { app ->
            mapOf(
                "id" to app.id, "instanceId" to app.id, "workflowName" to app.title, "workflowCode" to app.kind,
                "businessType" to app.kind.substringBefore(':'), "nodeName" to c.currentNode(app), "initiator" to me.name,
                "status" to app.status, "priority" to null, "createdAt" to app.createdAt,
                "completedAt" to c.state.todoData.finishedAt[app.id], "dueDate" to null,
            )
        }
        else -> throw Fail(40000, "不支持的审批分类：$type")
    }
    return c.pageOf(rows)
}

private fun applicationDetail(c: StubGateway.Call): Any {
    val me = c.employee()
    val app = c.state.todoData.allApps.firstOrNull { it.id == c.params[0] && it.tenantId == me.tenantId }
        ?: throw Fail(404, "申请不存在")
    if (app.employeeId != me.id && c.tasksOf(app).none { it.assigneeEmployeeId == me.id }) throw Fail(40300, "无权查看该申请")
    val instance = mapOf(
        "id" to app.id, "workflowName" to app.title, "workflowCode" to app.kind, "businessLine" to app.kind.substringBefore(':'),
        "businessType" to app.kind.substringBefore(':'), "businessKey" to app.id, "initiator" to c.nameOf(app.employeeId),
        "currentNodeName" to c.currentNode(app), "status" to app.status, "variables" to formData(app),
        "startedAt" to app.createdAt, "completedAt" to c.state.todoData.finishedAt[app.id], "createdAt" to app.createdAt,
    )
    return mapOf("instance" to instance, "histories" to histories(c, app))
}

/** A colleague in the caller's tenant, by username, phone, employee number, employee id, account id or name. */
private fun colleague(c: StubGateway.Call, who: String): Employee {
    val key = who.trim()
    val account = c.state.accounts.firstOrNull { it.username == key || it.phone == key || it.id == key }
    return c.state.employees.firstOrNull {
        it.tenantId == c.me.tenantId && (it.id == key || it.employeeNo == key || it.name == key || it.accountId == account?.id)
    } ?: throw Fail(40004, "接收人不存在：$key")
}

private fun act(c: StubGateway.Call, action: String): Any {
    val me = c.employee()
    val t = findTask(c, c.params[0])
    if (t.assigneeEmployeeId != me.id) throw Fail(40300, "该任务不在你的待办中")
    if (t.status != "pending") throw Fail(40901, "该任务已处理，请刷新后查看")
    val d = c.state.todoData
    val app = c.appOf(t)
    val now = c.state.isoTime(c.state.now())
    val comment = c.str("comment")
    fun step(comment: String?) { d.steps += FlowStep("fs-${d.seq++}", app.id, me.id, action, comment, now) }
    fun addTask(to: Employee, node: String) {
        val n = ApprovalTask("wf-tk-${d.seq++}", app.id, to.id)
        d.tasks += n
        d.meta[n.id] = TaskMeta(node, now, d.metaOf(t).dueDate, d.metaOf(t).priority)
    }
    when (action) {
        "approve" -> {
            t.status = "approved"; d.metaOf(t).completedAt = now
            step(comment)
            if (c.tasksOf(app).any { it.status == "pending" }) app.status = "running"
            else { app.status = "approved"; d.finishedAt[app.id] = now }
        }
        "reject" -> {
            if (comment == null) throw Fail(40001, "请填写驳回原因")
            t.status = "rejected"; d.metaOf(t).completedAt = now
            c.tasksOf(app).filter { it.status == "pending" }.forEach { it.status = "cancelled" }
            app.status = "rejected"; d.finishedAt[app.id] = now
            step(comment)
        }
        "transfer" -> {
            val to = colleague(c, c.str("toAssignee") ?: throw Fail(40001, "请指定接收人"))
            if (to.id == me.id) throw Fail(40002, "不能转办给自己")
            t.status = "transferred"; d.metaOf(t).completedAt = now
            addTask(to, d.metaOf(t).nodeName)
            step("转办给 ${to.name}")
        }
        else -> {
            val names = c.body.get("candidateUsers")?.takeIf { it.isJsonArray }?.asJsonArray
                ?.mapNotNull { it.asString.trim().takeIf { s -> s.isNotBlank() } }.orEmpty()
            if (names.isEmpty()) throw Fail(40001, "请指定加签人")
            val people = names.map { colleague(c, it) }.distinctBy { it.id }
            people.forEach { p ->
                if (p.id == me.id) throw Fail(40002, "不能给自己加签")
                if (c.tasksOf(app).any { it.assigneeEmployeeId == p.id && it.status == "pending" }) throw Fail(40003, "${p.name} 已在审批人中")
            }
            people.forEach { addTask(it, "加签审批") }
            app.status = "running"
            step("加签 ${people.joinToString("、") { it.name }}")
        }
    }
    return taskJson(c, t)
}
