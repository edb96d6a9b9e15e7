// Stand-in for the company's gateway (see StubGateway.kt): the inspection endpoints — projects with
// their items (completion computed from the items with a recorded result), the record of an
// inspection result against an item, the safety hazards' overview, the dashboard statistics (counted from the projects, the
// field stub's inspection tasks, the reports and the NCRs), a report's detail and its submit /
// approve / deliver (each allowed only from the status before it; the reports and their signing
// are the sign stub's, SignRoutes.kt), audit records and their creation under an audit task, the
// interop reads (site inputs, schedule warnings, work hours, project costs computed from them,
// customer contributions summed per customer), the customer names, and performance of employees
// by month and of departments (averaged from their employees).
package com.rennonex.zhiguan.stub

import java.time.YearMonth

class InspProject(
    val id: String, val projectNo: String, val name: String, val customerId: String, val customerName: String,
    val inspectionType: String, val startDate: String, val endDate: String, val manager: String, val managerId: String,
    val contractAmount: Double, val directCost: Double,
)

class InspItem(
    val id: String, val projectId: String, val code: String, val name: String, val method: String, val standardRef: String,
    val unit: String?, var result: String? = null, var value: String? = null, var finding: String? = null,
)

class Ncr(val id: String, val open: Boolean, val dueDate: String)

/** A safety hazard: open until closed, overdue when still open past its rectification deadline. */
class HazardRow(val id: String, val tenantId: String, val title: String, val closed: Boolean, val dueDate: String)

class AuditTaskRow(val id: String, val tenantId: String, val name: String)

class AuditRecordRow(
    val id: String, val tenantId: String, val taskId: String, val recordNo: String, val auditType: String, val auditor: String,
    val result: String, val opinion: String, val attachments: List<String>, val auditedAt: String,
)

class InteropSiteInputRow(val projectId: String, val employeeId: String, val destination: String, val purpose: String, val start: String, val end: String, val days: Double, val cost: Double)
class InteropWarningRow(val projectId: String, val employeeId: String, val leaveType: String, val start: String, val end: String, val days: Double, val status: String)
class InteropWorkHourRow(val projectId: String, val employeeId: String, val month: String, val days: Double, val dailyRate: Double)

class InspectionStubData(state: StubState) {
    val projects = mutableListOf<InspProject>()
    val items = mutableListOf<InspItem>()
    val ncrs = mutableListOf<Ncr>()
    val hazards = mutableListOf<HazardRow>()
    val auditTasks = mutableListOf<AuditTaskRow>()
    val auditRecords = mutableListOf<AuditRecordRow>()
    val siteInputs = mutableListOf<InteropSiteInputRow>()
    val warnings = mutableListOf<InteropWarningRow>()
    val workHours = mutableListOf<InteropWorkHourRow>()
    /** Approval and delivery times of the sign stub's reports, by report id. */
    val approvedAt = mutableMapOf<String, String>()
    val deliveredAt = mutableMapOf<String, String>()
    val customers = listOf("c-01" to "滨江水务", "c-02" to "钱塘交投", "c-03" to "城西化工")
    var seq = 1

    init {
        val now = state.now()
        fun day(offset: Long) = state.isoTime(now + offset * 24 * 3600_000L).take(10)
        val month = YearMonth.parse(state.isoTime(now).take(7))
        // Same ids, numbers and names as the projects the apply stub's pickers offer.
        projects += InspProject("p-001", "XM-2026-001", "滨江水厂水质检测", "c-01", "滨江水务", "building", day(-40), day(50), "李娜", "e-sh-002", 360000.0, 42000.0)
        projects += InspProject("p-002", "XM-2026-002", "钱塘大桥钢结构检验", "c-02", "钱塘交投", "steel", day(-20), day(70), "张伟", "e-sh-001", 820000.0, 96000.0)
        projects += InspProject("p-003", "XM-2026-003", "城西厂区环境监测", "c-03", "城西化工", "fire", day(-90), day(-5), "李娜", "e-sh-002", 150000.0, 18000.0)
        fun item(p: String, code: String, name: String, method: String, std: String, unit: String?, result: String?) {
            items += InspItem("ii-${seq++}", p, code, name, method, std, unit, result)
        }
        item("p-001", "SZ-01", "浑浊度", "散射法", "GB 5749-2022", "NTU", "pass")
        item("p-001", "SZ-02", "余氯", "DPD 分光光度法", "GB 5749-2022", "mg/L", null)
        item("p-001", "SZ-03", "菌落总数", "平皿计数法", "GB 5749-2022", "CFU/mL", null)
        item("p-002", "GJ-01", "焊缝外观", "目视检测", "GB 50205-2020", null, "pass")
        item("p-002", "GJ-02", "涂层厚度", "磁性测厚", "GB 50205-2020", "μm", "fail")
        item("p-002", "GJ-03", "高强螺栓扭矩", "扭矩扳手法", "GB 50205-2020", "N·m", null)
        item("p-002", "GJ-04", "焊缝超声探伤", "超声检测", "GB 11345-2013", null, null)
        item("p-003", "HJ-01", "厂界噪声", "声级计法", "GB 12348-2008", "dB(A)", "pass")
        item("p-003", "HJ-02", "无组织排放", "采样分析", "GB 16297-1996", "mg/m³", "pass")
        ncrs += Ncr("ncr-1", true, day(3))
        ncrs += Ncr("ncr-2", true, day(-2))
        ncrs += Ncr("ncr-3", false, day(-10))
        hazards += HazardRow("hz-1", "t-sh", "危化品库房通风不足", false, day(-3))
        hazards += HazardRow("hz-2", "t-sh", "气瓶未固定", false, day(5))
        hazards += HazardRow("hz-3", "t-sh", "消防通道堆放杂物", true, day(-8))
        hazards += HazardRow("hz-4", "t-sz", "配电箱未上锁", false, day(4))
        auditTasks += AuditTaskRow("AT-2026-001", "t-sh", "检测部内审")
        auditTasks += AuditTaskRow("AT-2026-002", "t-sh", "样品管理专项审核")
        auditTasks += AuditTaskRow("AT-2026-101", "t-sz", "检验部内审")
        auditRecords += AuditRecordRow("ar-${seq++}", "t-sh", "AT-2026-001", "AR-2026-0001", "internal", "李娜", "pass",
            "记录完整，仪器校准在有效期内。", emptyList(), state.isoTime(now - 5 * 24 * 3600_000L))
        auditRecords += AuditRecordRow("ar-${seq++}", "t-sh", "AT-2026-002", "AR-2026-0002", "internal", "李娜", "conditional",
            "样品标签信息不全，限期一周整改。", emptyList(), state.isoTime(now - 2 * 24 * 3600_000L))
        siteInputs += InteropSiteInputRow("p-002", "e-sh-001", "杭州钱塘大桥", "钢结构现场检验", day(-12), day(-9), 4.0, 3200.0)
        siteInputs += InteropSiteInputRow("p-001", "e-sh-002", "滨江水厂", "现场采样", day(-6), day(-6), 1.0, 450.0)
        warnings += InteropWarningRow("p-002", "e-sh-001", "年假", day(8), day(10), 3.0, "pending")
        val last = month.minusMonths(1).toString()
        workHours += InteropWorkHourRow("p-001", "e-sh-002", last, 6.0, 800.0)
        workHours += InteropWorkHourRow("p-002", "e-sh-001", last, 12.0, 700.0)
        workHours += InteropWorkHourRow("p-002", "e-sh-002", last, 3.0, 800.0)
        workHours += InteropWorkHourRow("p-003", "e-sh-002", month.minusMonths(3).toString(), 8.0, 800.0)
    }

    fun itemsOf(p: InspProject) = items.filter { it.projectId == p.id }
    /** An item counts as done once it has a result other than "retest". */
    fun doneOf(p: InspProject) = itemsOf(p).count { it.result != null && it.result != "retest" }
    fun statusOf(p: InspProject): String {
        val done = doneOf(p)
        return when {
            itemsOf(p).isNotEmpty() && done == itemsOf(p).size -> "completed"
            done > 0 -> "in_progress"
            else -> "pending"
        }
    }
    fun laborCost(p: InspProject) = workHours.filter { it.projectId == p.id }.sumOf { it.days * it.dailyRate }
    fun travelCost(p: InspProject) = siteInputs.filter { it.projectId == p.id }.sumOf { it.cost }
    fun overhead(p: InspProject) = (laborCost(p) + travelCost(p) + p.directCost) * 0.1
    fun totalCost(p: InspProject) = laborCost(p) + travelCost(p) + p.directCost + overhead(p)
}

val StubState.inspection: InspectionStubData get() = data { InspectionStubData(it) }

internal fun inspectionRoutes(): List<StubGateway.Route> = listOf(
    StubGateway.Route("GET", Regex("api/inspection/projects"), true, ::projectPage),
    StubGateway.Route("GET", Regex("api/inspection/projects/([^/]+)"), true) { c -> projectJson(c, project(c, c.params[0])) },
    StubGateway.Route("GET", Regex("api/inspection/items"), true, ::itemPage),
    StubGateway.Route("POST", Regex("api/inspection/records"), true, ::createRecord),
    StubGateway.Route("GET", Regex("api/inspection/stats/dashboard"), true, ::dashboard),
    StubGateway.Route("GET", Regex("api/inspection/reports/([^/]+)"), true) { c -> reportJson(c, report(c, c.params[0])) },
    StubGateway.Route("POST", Regex("api/inspection/reports/([^/]+)/submit"), true) { c ->
        move(c, "draft", "pending", "只有草稿状态的报告可以提交审核")
    },
    StubGateway.Route("POST", Regex("api/inspection/reports/([^/]+)/approve"), true) { c ->
        move(c, "pending", "approved", "报告不在待审核状态，不能审核通过").also { c.state.inspection.approvedAt[c.params[0]] = c.state.isoTime(c.state.now()) }
    },
    StubGateway.Route("POST", Regex("api/inspection/reports/([^/]+)/deliver"), true) { c ->
        move(c, "signed", "delivered", "报告尚未签发，不能确认交付").also { c.state.inspection.deliveredAt[c.params[0]] = c.state.isoTime(c.state.now()) }
    },
    StubGateway.Route("GET", Regex("api/zhigong/hazards/statistics/overview"), true, ::hazardOverview),
    StubGateway.Route("GET", Regex("api/cert/audit-records"), true, ::auditPage),
    StubGateway.Route("POST", Regex("api/cert/audit-tasks/([^/]+)/records"), true) { c -> createAudit(c, c.params[0]) },
    StubGateway.Route("GET", Regex("api/cert/interop/site-inputs"), true) { c ->
        c.pageOfRows(c.state.inspection.siteInputs.filter { c.matches(it.projectId) }.map {
            mapOf("projectId" to it.projectId, "customerId" to c.customerOf(it.projectId), "employeeId" to it.employeeId, "sourceId" to null,
                "destination" to it.destination, "tripPurpose" to it.purpose, "startDate" to it.start, "endDate" to it.end,
                "days" to it.days, "estimatedCost" to it.cost, "createdAt" to it.start)
        })
    },
    StubGateway.Route("GET", Regex("api/cert/interop/schedule-warnings"), true) { c ->
        val emp = c.query["employeeId"]?.takeIf { it.isNotBlank() }
        c.pageOfRows(c.state.inspection.warnings.filter { c.matches(it.projectId) && (emp == null || it.employeeId == emp) }.map {
            mapOf("projectId" to it.projectId, "employeeId" to it.employeeId, "sourceId" to null, "leaveType" to it.leaveType,
                "startDate" to it.start, "endDate" to it.end, "days" to it.days, "status" to it.status, "createdAt" to it.start)
        })
    },
    StubGateway.Route("GET", Regex("api/cert/interop/work-hours"), true) { c ->
        val month = c.query["month"]?.takeIf { it.isNotBlank() }
        c.pageOfRows(c.state.inspection.workHours.filter { c.matches(it.projectId) && (month == null || it.month == month) }.map {
            mapOf("projectId" to it.projectId, "employeeId" to it.employeeId, "month" to it.month, "days" to it.days,
                "workHours" to it.days * 8, "dailyRate" to it.dailyRate, "createdAt" to null, "updatedAt" to null)
        })
    },
    StubGateway.Route("GET", Regex("api/zhiying/interop/project-costs"), true) { c ->
        val d = c.state.inspection
        c.pageOfRows(d.projects.filter { c.matches(it.id) }.map { p ->
            val total = d.totalCost(p)
            mapOf("projectId" to p.id, "contractId" to null, "customerId" to p.customerId, "contractAmount" to p.contractAmount,
                "laborCost" to d.laborCost(p), "travelCost" to d.travelCost(p), "directCost" to p.directCost, "overheadCost" to d.overhead(p),
                "totalCost" to total, "grossProfit" to p.contractAmount - total, "profitRate" to (p.contractAmount - total) / p.contractAmount * 100,
                "updatedAt" to null)
        })
    },
    StubGateway.Route("GET", Regex("api/zhiying/interop/customer-contributions"), true, ::contributions),
    StubGateway.Route("GET", Regex("api/zhiying/customers"), true) { c ->
        c.pageOfRows(c.state.inspection.customers.map { (id, name) -> mapOf("id" to id, "name" to name) })
    },
    StubGateway.Route("GET", Regex("api/zhiguan/performance/employees"), true, ::employeePerformance),
    StubGateway.Route("GET", Regex("api/zhiguan/performance/departments"), true, ::departmentPerformance),
)

private fun StubGateway.Call.pageOfRows(rows: List<Any>): Any {
    val page = query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
    val size = query["size"]?.toIntOrNull()?.coerceIn(1, 200) ?: 20
    return mapOf("list" to rows.drop((page - 1) * size).take(size), "total" to rows.size, "page" to page, "size" to size)
}

/** Whether a row of [projectId] passes the query's projectId filter (none = every project). */
private fun StubGateway.Call.matches(projectId: String) = query["projectId"].let { it.isNullOrBlank() || it == projectId }

private fun StubGateway.Call.customerOf(projectId: String) = state.inspection.projects.firstOrNull { it.id == projectId }?.customerId

private fun project(c: StubGateway.Call, id: String): InspProject =
    c.state.inspection.projects.firstOrNull { it.id == id || it.projectNo == id } ?: throw Fail(40404, "检验项目不存在")

private fun projectJson(c: StubGateway.Call, p: InspProject): Map<String, Any?> {
    val d = c.state.inspection
    val count = d.itemsOf(p).size
    val done = d.doneOf(p)
    val rate = if (count == 0) 0.0 else done.toDouble() / count
    return mapOf(
        "id" to p.id, "projectId" to p.id, "projectNo" to p.projectNo, "projectName" to p.name, "customerId" to p.customerId,
        "contractId" to null, "customerName" to p.customerName, "inspectionType" to p.inspectionType, "status" to d.statusOf(p),
        "startDate" to p.startDate, "endDate" to p.endDate, "projectManager" to p.manager, "projectManagerId" to p.managerId,
        "progress" to Math.round(rate * 1000) / 10.0, "contractAmount" to p.contractAmount,
        "itemsCount" to count, "completedItemsCount" to done, "completionRate" to rate,
    )
}

private fun projectPage(c: StubGateway.Call): Any {
    val d = c.state.inspection
    val keyword = c.query["keyword"]?.trim()?.takeIf { it.isNotEmpty() }
    val status = c.query["status"]?.takeIf { it.isNotBlank() }
    return c.pageOfRows(d.projects
        .filter { keyword == null || it.projectNo.contains(keyword) || it.name.contains(keyword) }
        .filter { status == null || d.statusOf(it) == status }
        .map { projectJson(c, it) })
}

private fun itemJson(i: InspItem) = mapOf(
    "id" to i.id, "projectId" to i.projectId, "itemCode" to i.code, "itemName" to i.name, "method" to i.method,
    "standardRef" to i.standardRef, "unit" to i.unit, "result" to i.result,
)

private fun itemPage(c: StubGateway.Call): Any {
    val projectId = c.query["projectId"]?.takeIf { it.isNotBlank() }?.let { project(c, it).id }
    val keyword = c.query["keyword"]?.trim()?.takeIf { it.isNotEmpty() }
    return c.pageOfRows(c.state.inspection.items
        .filter { projectId == null || it.projectId == projectId }
        .filter { keyword == null || it.name.contains(keyword) || it.code.contains(keyword) }
        .map(::itemJson))
}

/** Records a result against the project's item (by code, else by name); the item's result is replaced. */
private fun createRecord(c: StubGateway.Call): Any {
    val p = project(c, c.str("projectId") ?: throw Fail(40001, "缺少检验项目"))
    val code = c.str("itemCode")
    val name = c.str("itemName")
    val item = c.state.inspection.itemsOf(p).firstOrNull { (code != null && it.code == code) || (code == null && it.name == name) }
        ?: throw Fail(40004, "检验项不存在")
    val result = c.str("result") ?: throw Fail(40001, "请选择判定结论")
    if (result !in setOf("pass", "fail", "retest", "na")) throw Fail(40002, "判定结论无效")
    item.result = result
    item.value = listOfNotNull(c.str("measurementValue"), c.str("measurementUnit")).joinToString(" ").ifBlank { null }
    item.finding = c.str("finding")
    return itemJson(item)
}

private fun hazardOverview(c: StubGateway.Call): Any {
    val today = c.state.isoTime(c.state.now()).take(10)
    val mine = c.state.inspection.hazards.filter { it.tenantId == c.me.tenantId }
    val open = mine.filter { !it.closed }
    return mapOf(
        "total" to mine.size,
        "pendingCount" to open.size, "overdueCount" to open.count { it.dueDate < today },
    )
}

private fun dashboard(c: StubGateway.Call): Any {
    val d = c.state.inspection
    val tasks = c.state.field.inspections.filter { it.tenantId == c.me.tenantId }
    val today = c.state.isoTime(c.state.now()).take(10)
    val statuses = d.projects.map { d.statusOf(it) }
    return mapOf(
        "projectTotal" to d.projects.size, "projectInProgress" to statuses.count { it == "in_progress" },
        "projectCompleted" to statuses.count { it == "completed" }, "contractAmountTotal" to d.projects.sumOf { it.contractAmount },
        "pendingActions" to c.state.sign.inspections.count { it.status in setOf("draft", "pending", "approved", "signed") },
        "task" to mapOf("total" to tasks.size, "completed" to tasks.count { it.status == "completed" },
            "byStatus" to tasks.groupingBy { it.status }.eachCount()),
        "ncr" to mapOf("total" to d.ncrs.size, "open" to d.ncrs.count { it.open }, "closed" to d.ncrs.count { !it.open },
            "overdue" to d.ncrs.count { it.open && it.dueDate < today }),
    )
}

private fun report(c: StubGateway.Call, id: String) =
    c.state.sign.inspections.firstOrNull { it.id == id } ?: throw Fail(40404, "检验报告不存在或已删除")

private fun reportJson(c: StubGateway.Call, r: SignReport): Any {
    val d = c.state.inspection
    return mapOf(
        "id" to r.id, "reportNo" to r.reportNo, "reportName" to r.reportName,
        "projectId" to d.projects.firstOrNull { it.projectNo == r.projectNo }?.id, "projectNo" to r.projectNo,
        "projectName" to r.projectName, "reportType" to r.reportType, "status" to r.status, "signStatus" to r.signStatus,
        "creator" to r.creator, "createdAt" to r.createdAt, "approvedAt" to (d.approvedAt[r.id] ?: r.approvedAt),
        "deliveredAt" to d.deliveredAt[r.id],
    )
}

/** Moves the report in the path from [from] to [to]; from any other status the move is refused with [refusal]. */
private fun move(c: StubGateway.Call, from: String, to: String, refusal: String): Any? {
    val r = report(c, c.params[0])
    if (r.status != from) throw Fail(40901, refusal)
    r.status = to
    return null
}

private fun auditJson(r: AuditRecordRow) = mapOf(
    "id" to r.id, "taskId" to r.taskId, "recordNo" to r.recordNo, "auditType" to r.auditType, "auditor" to r.auditor,
    "auditResult" to r.result, "auditOpinion" to r.opinion, "auditedAt" to r.auditedAt, "createdAt" to r.auditedAt,
    "attachments" to r.attachments,
)

private fun auditPage(c: StubGateway.Call): Any {
    val keyword = c.query["keyword"]?.trim()?.takeIf { it.isNotEmpty() }
    return c.pageOfRows(c.state.inspection.auditRecords
        .filter { it.tenantId == c.me.tenantId }
        .filter { keyword == null || listOf(it.recordNo, it.taskId, it.opinion, it.auditor).any { f -> f.contains(keyword) } }
        .sortedByDescending { it.auditedAt }
        .map(::auditJson))
}

private fun createAudit(c: StubGateway.Call, taskId: String): Any {
    val d = c.state.inspection
    val task = d.auditTasks.firstOrNull { it.id == taskId.trim() && it.tenantId == c.me.tenantId } ?: throw Fail(40404, "审核任务 $taskId 不存在")
    val result = c.str("auditResult") ?: throw Fail(40001, "请选择审核结论")
    if (result !in setOf("pass", "reject", "conditional")) throw Fail(40002, "审核结论无效")
    val opinion = c.str("auditOpinion") ?: throw Fail(40001, "请填写审核意见")
    val attachments = c.body.get("attachments")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }.orEmpty()
    val row = AuditRecordRow(
        "ar-${d.seq++}", c.me.tenantId, task.id, "AR-%s-%04d".format(c.state.isoTime(c.state.now()).take(4), d.auditRecords.size + 1),
        "internal", c.employee().name, result, opinion, attachments, c.state.isoTime(c.state.now()),
    )
    d.auditRecords += row
    return auditJson(row)
}

/** Per customer: its projects' contract amounts as revenue, their computed costs, and the difference as profit. */
private fun contributions(c: StubGateway.Call): Any {
    val d = c.state.inspection
    val customer = c.query["customerId"]?.takeIf { it.isNotBlank() }
    return c.pageOfRows(d.projects.groupBy { it.customerId }.filterKeys { customer == null || it == customer }.map { (id, ps) ->
        val revenue = ps.sumOf { it.contractAmount }
        val cost = ps.sumOf { d.totalCost(it) }
        mapOf("customerId" to id, "contractCount" to ps.size, "totalRevenue" to revenue, "totalCost" to cost,
            "totalProfit" to revenue - cost, "lastActivityAt" to ps.maxOf { it.startDate }, "updatedAt" to null)
    })
}

/**
 * One employee's figures for a month: fixed by the employee and the month, so the same month always
 * reads the same; the score weighs the payment rate and the delivery quality.
 */
private fun performanceOf(e: Employee, period: String): Map<String, Any?> {
    val h = (e.id + period).hashCode().let { if (it < 0) -it else it }
    val contract = 80000.0 + h % 120 * 1000
    val rate = 0.6 + (h / 7 % 40) / 100.0
    val quality = 80.0 + h / 11 % 20
    val score = Math.round((rate * 100 * 0.4 + quality * 0.6) * 10) / 10.0
    return mapOf(
        "id" to "pf-${e.id}-$period", "employeeId" to e.id, "period" to period, "contractAmount" to contract,
        "paymentAmount" to Math.round(contract * rate).toDouble(), "paymentRate" to rate, "deliveryQuality" to quality,
        "performanceScore" to score, "createdAt" to null, "updatedAt" to null,
        "purchaseTimeliness" to 0.9 + h % 10 / 100.0, "reworkRate" to h % 5 / 100.0,
        "onTimeCompletionRate" to 0.85 + h % 15 / 100.0, "customerRepairRate" to h % 3 / 100.0,
    )
}

/** The last six months up to the current one, newest first. */
private fun StubGateway.Call.months(): List<String> {
    val now = YearMonth.parse(state.isoTime(state.now()).take(7))
    return (0L until 6L).map { now.minusMonths(it).toString() }
}

private fun employeePerformance(c: StubGateway.Call): Any {
    val me = c.employee()
    val asked = c.query["employeeId"]?.takeIf { it.isNotBlank() }
    if (asked != null && asked != me.id) throw Fail(403, "只能查看本人的绩效")
    val period = c.query["period"]?.takeIf { it.isNotBlank() }
    if (period != null && runCatching { YearMonth.parse(period) }.isFailure) throw Fail(40002, "考核周期格式应为 yyyy-MM")
    return c.pageOfRows(c.months().filter { period == null || it == period }.map { performanceOf(me, it) })
}

private fun departmentPerformance(c: StubGateway.Call): Any {
    val period = c.query["period"]?.takeIf { it.isNotBlank() } ?: c.months().first()
    val dept = c.query["departmentId"]?.takeIf { it.isNotBlank() }
    val rows = c.state.departments.filter { it.tenantId == c.me.tenantId && (dept == null || it.id == dept) }.mapNotNull { d ->
        val staff = c.state.employees.filter { it.departmentId == d.id }.map { performanceOf(it, period) }
        if (staff.isEmpty()) return@mapNotNull null
        mapOf(
            "departmentId" to d.id, "period" to period, "totalContract" to staff.sumOf { it["contractAmount"] as Double },
            "totalPayment" to staff.sumOf { it["paymentAmount"] as Double }, "employeeCount" to staff.size,
            "avgPerformance" to Math.round(staff.map { it["performanceScore"] as Double }.average() * 10) / 10.0, "updatedAt" to null,
        )
    }.sortedByDescending { it["avgPerformance"] as Double }
    return c.pageOfRows(rows.mapIndexed { i, r -> r + ("rank" to i + 1) })
}
