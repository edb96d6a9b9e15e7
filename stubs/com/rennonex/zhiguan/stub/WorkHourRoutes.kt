// Stand-in for the company's gateway (see StubGateway.kt): work hours on consulting projects (the
// projects themselves are the business tables' api/consulting/projects rows, see BizRoutes.kt),
// training records and standard-exam tasks of each employee. A new work-hour entry is stored
// under its project and employee, so the month's list and total include it.
package com.rennonex.zhiguan.stub

import java.time.LocalDate
import java.time.format.DateTimeParseException

internal class ConsultHourRow(
    val id: String,
    val projectId: String,
    val employeeId: String,
    val workDate: String,
    val hours: Double,
    val workType: String?,
    val description: String?,
    var status: String,
)

internal class TrainingRow(
    val employeeId: String,
    val name: String,
    val type: String,
    val date: String,
    val hours: Double,
    val result: String?,
    val certificateNo: String?,
    val remark: String?,
)

internal class ExamRow(
    val id: String,
    val employeeId: String,
    val examName: String,
    val standardNo: String,
    var status: String,
    val deadline: String,
    var score: Int?,
)

internal class WorkHourData(private val state: StubState) {
    val workHours = mutableListOf<ConsultHourRow>()
    val trainings = mutableListOf<TrainingRow>()
    val exams = mutableListOf<ExamRow>()
    var nextId = 1

    init {
        val today = LocalDate.parse(state.isoTime(state.now()).take(10))
        val thisMonth = today.withDayOfMonth(1)
        val lastMonth = thisMonth.minusMonths(1)
        fun hours(project: String, employee: String, date: LocalDate, h: Double, type: String, text: String, status: String) {
            workHours += ConsultHourRow("wh-${nextId++}", project, employee, date.toString(), h, type, text, status)
        }
        // 张伟 (e-sh-001) on the CNAS project: two days this month, three last month.
        hours("cp-1", "e-sh-001", thisMonth, 6.0, "现场作业", "实验室现场核查", "待审核")
        hours("cp-1", "e-sh-001", thisMonth.plusDays(1), 3.5, "报告编制", "整理核查记录", "待审核")
        hours("cp-1", "e-sh-001", lastMonth.plusDays(3), 8.0, "现场作业", "体系文件评审", "已确认")
        hours("cp-1", "e-sh-001", lastMonth.plusDays(4), 4.0, "客户沟通", "与客户确认整改计划", "已确认")
        hours("cp-1", "e-sh-001", lastMonth.plusDays(10), 2.0, "内部会议", "项目周例会", "已确认")
        hours("cp-2", "e-sh-001", thisMonth.plusDays(2), 5.0, "现场作业", "质量手册换版辅导", "待审核")
        hours("cp-2", "e-sh-002", thisMonth, 7.0, "现场作业", "内审员培训", "待审核")

        fun training(e: String, name: String, type: String, date: String, h: Double, result: String?, cert: String?, remark: String?) {
            trainings += TrainingRow(e, name, type, date, h, result, cert, remark)
        }
        training("e-sh-001", "实验室安全操作规范", "安全培训", "2026-03-12", 4.0, "合格", "AQ-2026-0312", null)
        training("e-sh-001", "CNAS-CL01 认可准则解读", "标准培训", "2026-02-20", 8.0, "合格", "CNAS-2026-118", "需在年度内完成复训")
        training("e-sh-001", "气相色谱仪操作与维护", "技能培训", "2026-01-15", 6.0, "pass", null, null)
        training("e-sh-001", "测量不确定度评定", "技能培训", "2025-11-08", 12.0, "待考核", null, null)
        training("e-sh-002", "内审员资格培训", "标准培训", "2026-03-02", 16.0, "合格", "NS-2026-021", null)
        training("e-sh-003", "档案管理实务", "岗位培训", "2026-02-10", 3.0, "合格", null, null)

        fun exam(e: String, name: String, no: String, status: String, deadline: String, score: Int?) {
            exams += ExamRow("ex-${nextId++}", e, name, no, status, deadline, score)
        }
        exam("e-sh-001", "GB/T 27025-2019 宣贯考核", "GB/T 27025-2019", "待考核", today.plusDays(10).toString(), null)
        exam("e-sh-001", "GB 5749-2022 生活饮用水卫生标准考核", "GB 5749-2022", "已完成", today.minusDays(20).toString(), 92)
        exam("e-sh-001", "HJ 168-2020 方法验证规范考核", "HJ 168-2020", "已逾期", today.minusDays(2).toString(), null)
        exam("e-sh-002", "RB/T 214-2017 宣贯考核", "RB/T 214-2017", "待考核", today.plusDays(5).toString(), null)
    }
}

internal val StubState.workHour: WorkHourData get() = data { WorkHourData(it) }

internal fun workHourRoutes(): List<StubGateway.Route> = listOf(
    StubGateway.Route("GET", Regex("api/consulting/projects/([^/]+)/work-hours"), true, ::workHourList),
    StubGateway.Route("POST", Regex("api/consulting/projects/([^/]+)/work-hours"), true, ::createWorkHour),
    StubGateway.Route("GET", Regex("api/zhiguan/trainings"), true, ::trainingPage),
    StubGateway.Route("GET", Regex("api/zhiguan/standards/exams"), true, ::examPage),
)

private fun project(c: StubGateway.Call, id: String): Map<String, Any?> =
    c.state.biz.tables.first { it.path == "api/consulting/projects" }.rows.firstOrNull { it["id"] == id }
        ?: throw Fail(404, "咨询项目不存在或已删除")

/** An employee id given by the app must be the caller's own; none means the caller. */
private fun ownEmployee(c: StubGateway.Call, given: String?): Employee {
    val me = c.employee()
    if (given != null && given != me.id) throw Fail(403, "只能查看或填报本人的工时")
    return me
}

private fun workHourJson(c: StubGateway.Call, w: ConsultHourRow) = mapOf(
    "id" to w.id, "projectId" to w.projectId, "employeeId" to w.employeeId,
    "employeeName" to c.state.employees.firstOrNull { it.id == w.employeeId }?.name,
    "workDate" to w.workDate, "hours" to w.hours, "workType" to w.workType, "description" to w.description, "status" to w.status,
)

private fun workHourList(c: StubGateway.Call): Any {
    val p = project(c, c.params[0])
    val e = ownEmployee(c, c.query["employeeId"]?.takeIf { it.isNotBlank() })
    val month = c.query["month"]?.takeIf { it.isNotBlank() }
    return c.state.workHour.workHours
        .filter { it.projectId == p["id"] && it.employeeId == e.id && (month == null || it.workDate.startsWith(month)) }
        .sortedByDescending { it.workDate }
        .map { workHourJson(c, it) }
}

private fun createWorkHour(c: StubGateway.Call): Any {
    val p = project(c, c.params[0])
    val e = ownEmployee(c, c.str("employeeId"))
    val date = c.str("workDate") ?: throw Fail(40001, "请填写工作日期")
    val day = try { LocalDate.parse(date) } catch (_: DateTimeParseException) { throw Fail(40002, "工作日期格式应为 yyyy-MM-dd") }
    if (day.isAfter(LocalDate.parse(c.state.isoTime(c.state.now()).take(10)))) throw Fail(40003, "不能填报未来日期的工时")
    val hours = c.body.get("hours")?.takeIf { it.isJsonPrimitive }?.asDouble ?: throw Fail(40001, "请填写工时")
    if (hours <= 0 || hours > 24) throw Fail(40002, "单条工时应在 0 到 24 小时之间")
    val data = c.state.workHour
    val sameDay = data.workHours.filter { it.employeeId == e.id && it.workDate == day.toString() }.sumOf { it.hours }
    if (sameDay + hours > 24) throw Fail(40004, "${day} 已填报 ${sameDay} 小时，当日合计不能超过 24 小时")
    val row = ConsultHourRow(
        "wh-${data.nextId++}", p["id"] as String, e.id, day.toString(), hours, c.str("workType"), c.str("description"), "待审核",
    )
    data.workHours += row
    return workHourJson(c, row)
}

private fun <T> page(c: StubGateway.Call, rows: List<T>, json: (T) -> Any): Any {
    val page = c.query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
    val size = c.query["size"]?.toIntOrNull()?.coerceIn(1, 200) ?: 20
    return mapOf("list" to rows.drop((page - 1) * size).take(size).map(json), "total" to rows.size, "page" to page, "size" to size)
}

private fun trainingPage(c: StubGateway.Call): Any {
    val e = ownEmployee(c, c.query["employeeId"]?.takeIf { it.isNotBlank() })
    val keyword = c.query["keyword"]?.trim()?.takeIf { it.isNotEmpty() }
    val type = c.query["trainingType"]?.takeIf { it.isNotBlank() }
    val rows = c.state.workHour.trainings
        .filter { it.employeeId == e.id }
        .filter { keyword == null || it.name.contains(keyword, ignoreCase = true) || it.type.contains(keyword) }
        .filter { type == null || it.type == type }
        .sortedByDescending { it.date }
    return page(c, rows) { t ->
        mapOf(
            "trainingName" to t.name, "trainingType" to t.type, "trainingDate" to t.date, "trainingHours" to t.hours,
            "result" to t.result, "certificateNo" to t.certificateNo, "remark" to t.remark,
        )
    }
}

private fun examPage(c: StubGateway.Call): Any {
    val e = c.employee()
    val status = c.query["status"]?.takeIf { it.isNotBlank() }
    val rows = c.state.workHour.exams.filter { it.employeeId == e.id && (status == null || it.status == status) }.sortedBy { it.deadline }
    return page(c, rows) { x ->
        mapOf(
            "id" to x.id, "examName" to x.examName, "standardNo" to x.standardNo, "status" to x.status,
            "deadline" to x.deadline, "score" to x.score,
        )
    }
}
