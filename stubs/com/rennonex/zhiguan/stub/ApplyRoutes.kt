// Stand-in for the company's gateway (see StubGateway.kt): the application endpoints — leave
// balance, leave / overtime, business trip, out trip and punch-fix requests with the month's
// punch-fix quota, expense claims, the projects the link pickers offer, and the file upload that
// attachments go through (api/document/files/upload, kept in memory). Every request creates an
// application of the caller and an approval task for the approver; other features' endpoints
// (e.g. My applications, approvals) can read them from StubState.applyData.
package com.rennonex.zhiguan.stub

import com.google.gson.JsonObject

/** One submitted application (leave, overtime, trip, out trip, punch fix, expense). */
class Application(
    val id: String,
    val tenantId: String,
    val employeeId: String,
    val kind: String,
    val title: String,
    val createdAt: String,
    val approverEmployeeId: String?,
    var status: String = "pending",
    val fields: Map<String, Any?> = emptyMap(),
)

/** An approval task waiting for [assigneeEmployeeId]. */
class ApprovalTask(val id: String, val applicationId: String, val assigneeEmployeeId: String, var status: String = "pending")

class Expense(
    val id: String, val employeeId: String, val projectId: String?, val contractId: String?,
    val category: String?, val amount: Double, val reason: String?, var status: String,
    val createdAt: String, val attachments: List<String>,
)

/** One uploaded file, kept in memory. */
class StoredFile(val id: String, val employeeId: String, val bizDomain: String, val fileName: String, val contentType: String, val bytes: ByteArray)

class ApplyData(state: StubState) {
    var seq = 1
    val applications = mutableListOf<Application>()
    val tasks = mutableListOf<ApprovalTask>()
    val expenses = mutableListOf<Expense>()
    val files = mutableListOf<StoredFile>()
    /** Annual-leave quota (days) and comp time earned (hours) per employee. */
    val annualQuotaDays = mutableMapOf<String, Double>()
    val compEarnedHours = mutableMapOf<String, Double>()
    val sickQuotaDays = 5.0
    val punchFixLimit = 3
    val projects = listOf(
        mapOf("id" to "p-001", "projectId" to "p-001", "projectNo" to "XM-2026-001", "projectName" to "滨江水厂水质检测", "customerName" to "滨江水务"),
        mapOf("id" to "p-002", "projectId" to "p-002", "projectNo" to "XM-2026-002", "projectName" to "钱塘大桥钢结构检验", "customerName" to "钱塘交投"),
        mapOf("id" to "p-003", "projectId" to "p-003", "projectNo" to "XM-2026-003", "projectName" to "城西厂区环境监测", "customerName" to "城西化工"),
    )

    init {
        for (e in state.employees) {
            annualQuotaDays[e.id] = 10.0
            compEarnedHours[e.id] = 16.0
        }
        val now = state.now()
        for (e in state.employees) {
            listOf(
                Triple("travel", 1280.0, "approved"),
                Triple("meal", 236.5, "pending"),
                Triple("office", 89.0, "rejected"),
            ).forEachIndexed { i, (cat, amount, status) ->
                expenses += Expense(
                    "ex-${e.id}-${i + 1}", e.id, if (i == 0) "p-001" else null, null, cat, amount,
                    "样例报销 ${i + 1}", status, state.isoTime(now - (i + 2) * 86_400_000L), emptyList(),
                )
            }
        }
    }
}

val StubState.applyData: ApplyData get() = data { ApplyData(it) }

internal fun applyRoutes(): List<StubGateway.Route> = listOf(
    StubGateway.Route("GET", Regex("api/zhiguan/leaves/balance"), true) { c -> leaveBalance(c, c.employeeFor(c.query["employeeId"])) },
    StubGateway.Route("POST", Regex("api/zhiguan/leaves"), true, ::createLeave),
    StubGateway.Route("POST", Regex("api/zhiguan/business-trips"), true, ::createTrip),
    StubGateway.Route("POST", Regex("api/zhiguan/out-trips"), true, ::createOutTrip),
    StubGateway.Route("GET", Regex("api/zhiguan/payroll/punch-fix/quota"), true) { c ->
        quota(c, c.employeeFor(c.query["employeeId"]), c.query["month"] ?: c.state.isoTime(c.state.now()).take(7))
    },
    StubGateway.Route("POST", Regex("api/zhiguan/payroll/punch-fix"), true, ::createPunchFix),
    StubGateway.Route("GET", Regex("api/zhiguan/expenses"), true, ::expenseList),
    StubGateway.Route("GET", Regex("api/zhiguan/expenses/([^/]+)"), true) { c ->
        expenseJson(c.state.applyData.expenses.firstOrNull { it.id == c.params[0] && it.employeeId == c.employee().id }
            ?: throw Fail(404, "报销单不存在"))
    },
    StubGateway.Route("POST", Regex("api/zhiguan/expenses"), true, ::createExpense),
    StubGateway.Route("POST", Regex("api/document/files/upload"), true, ::upload),
    StubGateway.Route("GET", Regex("api/document/files/([^/]+)/content"), true) { c ->
        val f = c.state.applyData.files.firstOrNull { it.id == c.params[0] } ?: throw Fail(404, "文件不存在")
        RawBody(f.contentType, f.bytes)
    },
    StubGateway.Route("GET", Regex("api/inspection/projects"), true) { c ->
        val kw = c.query["keyword"].orEmpty()
        val list = c.state.applyData.projects.filter { kw.isBlank() || (it["projectName"] as String).contains(kw) }
        mapOf("list" to list, "total" to list.size, "page" to 1, "size" to list.size)
    },
)

/** The caller's own employee; another employee's id is refused. */
private fun StubGateway.Call.employeeFor(id: String?): Employee {
    val e = employee()
    if (id != null && id != e.id) throw Fail(403, "只能查看本人的数据")
    return e
}

private fun JsonObject.num(name: String): Double? =
    get(name)?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asDouble }.getOrNull() }

private fun JsonObject.strings(name: String): List<String> =
    get(name)?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { el -> el.takeIf { it.isJsonPrimitive }?.asString } ?: emptyList()

/** Days of leave of [kind] still pending or approved for [employeeId]. */
private fun usedLeave(c: StubGateway.Call, employeeId: String, kind: String, field: String): Double =
    c.state.applyData.applications.filter { it.employeeId == employeeId && it.kind == kind && it.status != "rejected" }
        .sumOf { (it.fields[field] as? Double) ?: 0.0 }

private fun leaveBalance(c: StubGateway.Call, e: Employee): Any {
    val d = c.state.applyData
    val annualQuota = d.annualQuotaDays[e.id] ?: 0.0
    val annualUsed = usedLeave(c, e.id, "leave:annual", "days")
    // Overtime turns into comp time once approved (1:1).
    val compEarned = (d.compEarnedHours[e.id] ?: 0.0) + d.applications
        .filter { it.employeeId == e.id && it.kind == "overtime" && it.status == "approved" }.sumOf { (it.fields["hours"] as? Double) ?: 0.0 }
    val compUsed = usedLeave(c, e.id, "leave:compensatory", "hours")
    val sickUsed = usedLeave(c, e.id, "leave:sick", "days")
    val annualLeft = (annualQuota - annualUsed).coerceAtLeast(0.0)
    val compLeft = (compEarned - compUsed).coerceAtLeast(0.0)
    return mapOf(
        "employeeId" to e.id, "year" to c.state.isoTime(c.state.now()).take(4).toInt(),
        "annualLeaveQuota" to annualQuota, "annualLeaveUsed" to annualUsed, "annualLeaveBalance" to annualLeft,
        "compTimeEarned" to compEarned, "compTimeUsed" to compUsed, "compTimeBalance" to compLeft, "compTimeBalanceDays" to compLeft / 8,
        "annualRemainingHours" to annualLeft * 8, "compensatoryRemainingHours" to compLeft,
        "sickRemainingHours" to (d.sickQuotaDays - sickUsed).coerceAtLeast(0.0) * 8,
    )
}

/**
 * Records the application and an approval task for the employee's approver: a manager of the
 * tenant, else its hr, else (the tenant's only manager applying) another colleague of the tenant.
 */
private fun submit(c: StubGateway.Call, e: Employee, kind: String, title: String, fields: Map<String, Any?>): Application {
    val d = c.state.applyData
    val approver = c.state.employees.firstOrNull { it.tenantId == e.tenantId && it.id != e.id && "manager" in it.roles }
        ?: c.state.employees.firstOrNull { it.tenantId == e.tenantId && it.id != e.id && "hr" in it.roles }
        ?: c.state.employees.firstOrNull { it.tenantId == e.tenantId && it.id != e.id }
    val app = Application("ap-${d.seq++}", e.tenantId, e.id, kind, title, c.state.isoTime(c.state.now()), approver?.id, fields = fields)
    d.applications += app
    approver?.let { d.tasks += ApprovalTask("tk-${d.seq++}", app.id, it.id) }
    return app
}

private fun createLeave(c: StubGateway.Call): Any {
    val e = c.employeeFor(c.str("employeeId"))
    val type = c.str("leaveType") ?: throw Fail(40001, "请选择请假类型")
    val start = c.str("startDate") ?: throw Fail(40001, "请选择开始时间")
    val end = c.str("endDate") ?: throw Fail(40001, "请选择结束时间")
    if (end.take(10) < start.take(10)) throw Fail(40002, "结束时间不能早于开始时间")
    val reason = c.str("reason") ?: throw Fail(40001, "请填写事由")
    if (type == "overtime") {
        val hours = c.body.num("durationHours")?.takeIf { it > 0 } ?: throw Fail(40001, "请填写加班时长")
        val app = submit(c, e, "overtime", "加班申请 ${start.take(10)} ${hours}小时", mapOf("hours" to hours, "reason" to reason))
        return mapOf("id" to app.id, "status" to app.status)
    }
    val days = c.body.num("durationDays")?.takeIf { it > 0 } ?: throw Fail(40001, "请假时长不能为 0")
    val hours = c.body.num("durationHours")
    val balance = leaveBalance(c, e) as Map<*, *>
    when (type) {
        "annual" -> if (days > balance["annualLeaveBalance"] as Double) throw Fail(23001, "年假余额不足")
        "compensatory" -> if ((hours ?: days * 8) > balance["compTimeBalance"] as Double) throw Fail(23002, "调休余额不足")
    }
    val app = submit(c, e, "leave:$type", "请假申请 ${start.take(10)} 至 ${end.take(10)}",
        mapOf("days" to days, "hours" to (hours ?: days * 8), "reason" to reason, "projectId" to c.str("projectId"), "startDate" to start, "endDate" to end))
    return mapOf("id" to app.id, "status" to app.status)
}

/** A trip's or out trip's start and end dates, both required and in order, as the fields it keeps. */
private fun StubGateway.Call.dateRange(): Map<String, String> {
    val start = str("startDate") ?: throw Fail(40001, "请填写开始日期")
    val end = str("endDate") ?: throw Fail(40001, "请填写结束日期")
    if (end < start) throw Fail(40002, "结束日期不能早于开始日期")
    return mapOf("startDate" to start, "endDate" to end)
}

private fun createTrip(c: StubGateway.Call): Any {
    val e = c.employeeFor(c.str("employeeId"))
    val dest = c.str("destination") ?: throw Fail(40001, "请填写出差目的地")
    val purpose = c.str("tripPurpose") ?: throw Fail(40001, "请填写出差事由")
    val dates = c.dateRange()
    val app = submit(c, e, "trip", "出差申请 $dest", mapOf("days" to c.body.num("tripDays"), "purpose" to purpose, "projectId" to c.str("projectId"),
        "customerId" to c.str("customerId"), "estimatedCost" to c.body.num("estimatedCost")) + dates)
    return mapOf("id" to app.id, "status" to app.status)
}

private fun createOutTrip(c: StubGateway.Call): Any {
    val e = c.employeeFor(c.str("employeeId"))
    val dest = c.str("destination") ?: throw Fail(40001, "请填写外出地点")
    val reason = c.str("reason") ?: throw Fail(40001, "请填写外出事由")
    val dates = c.dateRange()
    val app = submit(c, e, "out_trip", "外出登记 $dest", mapOf("days" to c.body.num("outDays"), "reason" to reason, "type" to c.str("outType"),
        "projectId" to c.str("projectId"), "customerId" to c.str("customerId")) + dates)
    return mapOf("id" to app.id, "status" to app.status)
}

private fun quota(c: StubGateway.Call, e: Employee, month: String): Any {
    val d = c.state.applyData
    val used = d.applications.count { it.employeeId == e.id && it.kind == "punch_fix" && (it.fields["date"] as String).startsWith(month) }
    return mapOf(
        "month" to month, "limit" to d.punchFixLimit, "used" to used,
        "remaining" to (d.punchFixLimit - used).coerceAtLeast(0), "needHrReview" to (used >= d.punchFixLimit - 1),
    )
}

private fun createPunchFix(c: StubGateway.Call): Any {
    val e = c.employeeFor(c.str("employeeId"))
    val date = c.str("fixDate")?.take(10) ?: throw Fail(40001, "请填写补卡日期")
    val time = c.str("fixTime") ?: throw Fail(40001, "请填写补卡时间")
    val type = c.str("punchType") ?: throw Fail(40001, "请选择补卡类型")
    val reason = c.str("reason") ?: throw Fail(40001, "请填写补卡原因")
    val q = quota(c, e, date.take(7)) as Map<*, *>
    if ((q["remaining"] as Int) <= 0) throw Fail(23010, "本月补卡次数已用完")
    val app = submit(c, e, "punch_fix", "补卡申请 $date", mapOf("date" to date, "time" to time, "type" to type, "reason" to reason))
    return mapOf("id" to app.id, "status" to app.status)
}

private fun expenseJson(x: Expense) = mapOf(
    "id" to x.id, "employeeId" to x.employeeId, "projectId" to x.projectId, "contractId" to x.contractId,
    "category" to x.category, "amount" to x.amount, "reason" to x.reason, "status" to x.status,
    "createdAt" to x.createdAt, "approvedAt" to null, "approvedBy" to null,
)

private fun expenseList(c: StubGateway.Call): Any {
    val e = c.employeeFor(c.query["employeeId"])
    val status = c.query["status"]?.takeIf { it.isNotBlank() }
    val page = c.query["page"]?.toIntOrNull() ?: 1
    val size = c.query["size"]?.toIntOrNull() ?: 20
    val all = c.state.applyData.expenses.filter { it.employeeId == e.id && (status == null || it.status == status) }
        .sortedByDescending { it.createdAt }
    return mapOf("list" to all.drop((page - 1) * size).take(size).map(::expenseJson), "total" to all.size, "page" to page, "size" to size)
}

private fun createExpense(c: StubGateway.Call): Any {
    val e = c.employeeFor(c.str("employeeId"))
    val amount = c.body.num("amount")?.takeIf { it > 0 } ?: throw Fail(40001, "报销金额必须大于 0")
    val reason = c.str("reason") ?: throw Fail(40001, "请填写费用说明")
    val projectId = c.str("projectId")
    val d = c.state.applyData
    val attachments = c.body.strings("attachments")
    if (attachments.isEmpty()) throw Fail(40001, "请上传报销凭证")
    val x = Expense("ex-${d.seq++}", e.id, projectId, c.str("contractId"), c.str("category"), amount, reason, "pending",
        c.state.isoTime(c.state.now()), attachments)
    d.expenses += x
    submit(c, e, "expense", "报销申请 ¥$amount", mapOf("expenseId" to x.id, "amount" to amount))
    return expenseJson(x)
}

/** One part of a multipart/form-data body. */
private class Part(val name: String?, val fileName: String?, val contentType: String?, val bytes: ByteArray)

/** Splits a multipart body on its boundary; bytes are kept as sent (ISO-8859-1 maps each byte to one char). */
private fun multipart(raw: ByteArray, boundary: String): List<Part> {
    val text = String(raw, Charsets.ISO_8859_1)
    return text.split("--$boundary").drop(1).filter { !it.startsWith("--") }.mapNotNull { chunk ->
        val head = chunk.removePrefix("\r\n").substringBefore("\r\n\r\n", "")
        if (head.isEmpty()) return@mapNotNull null
        val body = chunk.removePrefix("\r\n").substringAfter("\r\n\r\n").removeSuffix("\r\n")
        val headers = String(head.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8).split("\r\n")
        val disposition = headers.firstOrNull { it.startsWith("Content-Disposition", ignoreCase = true) }.orEmpty()
        Part(
            Regex("\\bname=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1),
            Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1),
            headers.firstOrNull { it.startsWith("Content-Type", ignoreCase = true) }?.substringAfter(':')?.trim(),
            body.toByteArray(Charsets.ISO_8859_1),
        )
    }
}

private fun upload(c: StubGateway.Call): Any {
    val e = c.employee()
    val boundary = c.contentType?.takeIf { it.startsWith("multipart/") }?.substringAfter("boundary=", "")?.trim('"')
        ?.takeIf { it.isNotBlank() } ?: throw Fail(40000, "请以 multipart/form-data 上传文件")
    val part = multipart(c.raw, boundary).firstOrNull { it.name == "file" } ?: throw Fail(40001, "请选择要上传的文件")
    if (part.bytes.isEmpty()) throw Fail(40001, "文件内容为空")
    val d = c.state.applyData
    val f = StoredFile("f-${d.seq++}", e.id, c.query["bizDomain"] ?: "employee", part.fileName ?: "file",
        part.contentType ?: "application/octet-stream", part.bytes)
    d.files += f
    return mapOf(
        "id" to f.id, "fileName" to f.fileName, "fileSize" to f.bytes.size.toLong(), "contentType" to f.contentType,
        "fileUrl" to "api/document/files/${f.id}/content",
    )
}
