// Stand-in for the company's gateway (see StubGateway.kt): the field endpoints — punch context
// (fences round the company's sites, approved trips and outings, an out trip pending approval),
// punches and the punch list, the attendance month computed from the punches and the approved
// leave and out trips, and its confirmation, and the inspection and testing task lists. Also TiandituStub, a stand-in for the Tianditu reverse-geocoding service,
// which answers with the address of the nearest seeded site.
package com.rennonex.zhiguan.stub

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/** A company site with its punch fence. */
class Site(val id: String, val tenantId: String, val name: String, val address: String, val lat: Double, val lng: Double, val radiusM: Int)

/** An approved business trip ("trip") or outing ("outing") of one employee. */
class PunchDoc(val id: String, val employeeId: String, val kind: String, val destination: String, val start: LocalDate, val end: LocalDate)

class Punch(
    val id: String,
    val employeeId: String,
    val projectId: String?,
    val type: String,
    val time: LocalDateTime,
    val address: String?,
    val lat: Double?,
    val lng: Double?,
    val deviceId: String?,
    val offline: Boolean,
    val anomaly: String,
    val scene: String,
    val fenceDistanceM: Int?,
    val abnormalReason: String?,
    val clientSubmitId: String?,
)

/** assignedTo is the responsible person's real name, as the gateway filters it. */
class InspectionTaskRow(
    val id: String, val tenantId: String, val projectId: String, val taskNo: String, val taskName: String, val itemName: String,
    val assignedTo: String, var status: String, val dueDate: LocalDate,
)

class TestingTaskRow(val id: String, val assignee: String, var status: String, val sampleNo: String, val testItem: String, val testStandard: String, val dueDate: LocalDate)

class FieldStubData(state: StubState) {
    val punches = mutableListOf<Punch>()
    /** Confirmation time by "employeeId/yyyy-MM". */
    val confirmed = mutableMapOf<String, LocalDateTime>()
    val docs = mutableListOf<PunchDoc>()
    val inspections = mutableListOf<InspectionTaskRow>()
    val testings = mutableListOf<TestingTaskRow>()
    private var seq = 1
    fun nextId(prefix: String) = "$prefix-${seq++}"

    init {
        val today = LocalDate.now()
        val first = today.withDayOfMonth(1).minusMonths(1)
        // Every employee worked each weekday from the first of last month up to yesterday; the
        // day's number decides a late arrival or an early leave now and then.
        for (e in state.employees) {
            val site = SITES.first { it.tenantId == e.tenantId }
            var d = first
            while (d.isBefore(today)) {
                if (d.dayOfWeek != DayOfWeek.SATURDAY && d.dayOfWeek != DayOfWeek.SUNDAY) {
                    val inAt = if (d.dayOfMonth % 7 == 3) LocalTime.of(9, 12) else LocalTime.of(8, 40 + d.dayOfMonth % 15)
                    val outAt = if (d.dayOfMonth % 9 == 4) LocalTime.of(17, 30) else LocalTime.of(18, 5 + d.dayOfMonth % 40)
                    punches += seeded(e.id, "clock_in", d.atTime(inAt), site)
                    punches += seeded(e.id, "clock_out", d.atTime(outAt), site)
                }
                d = d.plusDays(1)
            }
        }
        docs += PunchDoc("out-1", "e-sh-001", "outing", "浦东检测基地", today, today)
        docs += PunchDoc("trip-1", "e-sh-002", "trip", "苏州工业园区", today.minusDays(1), today.plusDays(2))

        fun insp(emp: String, no: Int, name: String, item: String, status: String, due: Long) {
            val e = state.employees.first { it.id == emp }
            inspections += InspectionTaskRow("it-$emp-$no", e.tenantId, "ip-${no % 2 + 1}", "JY-2026-%04d".format(no), name, item, e.name, status, today.plusDays(due))
        }
        insp("e-sh-001", 101, "锅炉压力容器定期检验", "安全阀校验", "in_progress", 2)
        insp("e-sh-001", 102, "电梯年度检验", "曳引机检查", "assigned", 5)
        insp("e-sh-001", 103, "消防设施检测", "喷淋系统", "pending", 9)
        insp("e-sh-001", 104, "起重机械检验", "钢丝绳检测", "completed", -3)
        insp("e-sh-002", 105, "管道无损检测", "焊缝射线检测", "in_progress", 4)
        insp("e-sz-002", 106, "压力管道检验", "壁厚测定", "assigned", 6)

        fun test(emp: String, no: Int, sample: String, item: String, std: String, status: String, due: Long) {
            testings += TestingTaskRow("tt-$no", emp, status, sample, item, std, today.plusDays(due))
        }
        test("e-sh-001", 201, "SAMPLE-20260101-001", "化学需氧量", "HJ 828-2017", "data_entry", 1)
        test("e-sh-001", 202, "SAMPLE-20260101-002", "氨氮", "HJ 535-2009", "pending", 3)
        test("e-sh-001", 203, "SAMPLE-20251220-014", "总磷", "GB 11893-1989", "completed", -10)
        test("e-sh-002", 204, "SAMPLE-20260102-003", "pH 值", "HJ 1147-2020", "data_entry", 2)
    }

    private fun seeded(emp: String, type: String, at: LocalDateTime, site: Site) = Punch(
        nextId("pc"), emp, null, type, at, site.address, site.lat, site.lng, "AND-SEED0001", false,
        anomalyOf(type, at), "office", 20, null, null,
    )

    companion object {
        val SITES = listOf(
            Site("site-sh-hq", "t-sh", "上海总部实验室", "上海市黄浦区南京东路 100 号", 31.2304, 121.4737, 300),
            Site("site-sh-pd", "t-sh", "浦东检测基地", "上海市浦东新区张江路 88 号", 31.2040, 121.5920, 500),
            Site("site-sz-hq", "t-sz", "苏州检验中心", "苏州市工业园区星湖街 328 号", 31.2990, 120.7420, 400),
        )

        /** Work starts at 09:00 and ends at 18:00. */
        fun anomalyOf(type: String, at: LocalDateTime): String = when {
            type == "clock_in" && at.toLocalTime().isAfter(LocalTime.of(9, 0)) -> "late"
            type == "clock_out" && at.toLocalTime().isBefore(LocalTime.of(18, 0)) -> "early"
            else -> "normal"
        }

        /** Great-circle distance in metres. */
        fun distanceM(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Int {
            val r = 6_371_000.0
            val dLat = Math.toRadians(lat2 - lat1)
            val dLng = Math.toRadians(lng2 - lng1)
            val a = sin(dLat / 2) * sin(dLat / 2) +
                cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2) * sin(dLng / 2)
            return (r * 2 * atan2(sqrt(a), sqrt(1 - a))).roundToInt()
        }

        fun nearest(sites: List<Site>, lat: Double, lng: Double): Pair<Site, Int>? =
            sites.map { it to distanceM(lat, lng, it.lat, it.lng) }.minByOrNull { it.second }
    }
}

val StubState.field get() = data { FieldStubData(it) }

internal fun fieldRoutes(): List<StubGateway.Route> = listOf(
    StubGateway.Route("GET", Regex("api/zhiguan/payroll/attendance/punch/context"), true, ::punchContext),
    StubGateway.Route("POST", Regex("api/zhiguan/payroll/attendance/punch"), true, ::punch),
    StubGateway.Route("GET", Regex("api/zhiguan/payroll/attendance/punch"), true, ::punchList),
    StubGateway.Route("GET", Regex("api/zhiguan/payroll/attendance-month"), true, ::attendanceMonths),
    StubGateway.Route("POST", Regex("api/zhiguan/payroll/attendance-month/([^/]+)/confirm"), true, ::confirmMonth),
    StubGateway.Route("GET", Regex("api/inspection/tasks"), true, ::inspectionTasks),
    StubGateway.Route("GET", Regex("api/testing/tasks"), true, ::testingTasks),
)

private val DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd")
private val ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
private val SCENES = listOf("office", "project", "trip", "outing")

private fun StubGateway.Call.sites() = FieldStubData.SITES.filter { it.tenantId == me.tenantId }

private fun StubGateway.Call.double(name: String): Double? =
    query[name]?.takeIf { it.isNotBlank() }?.let { it.toDoubleOrNull() ?: throw Fail(40002, "参数 $name 格式不正确") }

private fun StubGateway.Call.page(): Pair<Int, Int> =
    (query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1) to (query["size"]?.toIntOrNull()?.coerceIn(1, 200) ?: 20)

private fun <T> StubGateway.Call.paged(rows: List<T>, map: (T) -> Any): Any {
    val (page, size) = page()
    return mapOf("list" to rows.drop((page - 1) * size).take(size).map(map), "total" to rows.size, "page" to page, "size" to size)
}

/** The caller acts for itself only: another employee's id is refused. */
private fun StubGateway.Call.myId(given: String?): String {
    val mine = employee().id
    if (given != null && given != mine) throw Fail(403, "无权查看或操作其他员工的考勤")
    return mine
}

private fun docsOn(c: StubGateway.Call, emp: String, day: LocalDate) =
    c.state.field.docs.filter { it.employeeId == emp && !day.isBefore(it.start) && !day.isAfter(it.end) }

private fun docJson(d: PunchDoc?) = d?.let {
    mapOf("id" to it.id, "destination" to it.destination, "startDate" to it.start.format(DAY), "endDate" to it.end.format(DAY), "status" to "approved")
}

private fun fenceJson(c: StubGateway.Call, lat: Double?, lng: Double?): Map<String, Any?>? {
    if (lat == null || lng == null) return null
    val (site, dist) = FieldStubData.nearest(c.sites(), lat, lng) ?: return mapOf(
        "configured" to false, "inRange" to true, "message" to "未配置打卡范围，可直接打卡",
    )
    val inRange = dist <= site.radiusM
    return mapOf(
        "configured" to true, "fenceId" to site.id, "fenceName" to site.name, "distanceM" to dist, "radiusM" to site.radiusM,
        "inRange" to inRange,
        "message" to if (inRange) "已在「${site.name}」打卡范围内（距 $dist 米）"
        else "不在打卡范围内：距「${site.name}」$dist 米（范围 ${site.radiusM} 米）",
    )
}

private fun punchContext(c: StubGateway.Call): Any {
    val emp = c.myId(c.query["employeeId"]?.takeIf { it.isNotBlank() })
    val today = LocalDate.ofInstant(java.time.Instant.ofEpochMilli(c.state.now()), java.time.ZoneId.systemDefault())
    val day = today.format(DAY)
    val projectId = c.query["projectId"]?.takeIf { it.isNotBlank() }
    val docs = docsOn(c, emp, today)
    val trip = docs.firstOrNull { it.kind == "trip" }
    val outing = docs.firstOrNull { it.kind == "outing" }
    val scenes = buildList {
        add("office")
        if (projectId != null) add("project")
        if (trip != null) add("trip")
        if (outing != null) add("outing")
    }
    return mapOf(
        "employeeId" to emp,
        "scene" to when { projectId != null -> "project"; trip != null -> "trip"; else -> "office" },
        "projectId" to projectId,
        "availableScenes" to scenes,
        "trip" to docJson(trip),
        "outing" to docJson(outing),
        "fence" to fenceJson(c, c.double("latitude"), c.double("longitude")),
        "outingPending" to c.state.todoData.allApps.any {
            it.employeeId == emp && it.kind == "out_trip" && it.status == "pending" &&
                day in (it.fields["startDate"] as? String).orEmpty().take(10)..(it.fields["endDate"] as? String).orEmpty().take(10)
        },
        "punchDate" to day,
    )
}

private fun punchJson(p: Punch) = mapOf(
    "id" to p.id, "employeeId" to p.employeeId, "projectId" to p.projectId, "punchDate" to p.time.toLocalDate().format(DAY),
    "punchType" to p.type, "punchTime" to p.time.format(ISO), "address" to p.address, "locationLat" to p.lat,
    "locationLng" to p.lng, "deviceId" to p.deviceId, "offlineFlag" to if (p.offline) 1 else 0,
    "anomalyStatus" to p.anomaly, "scene" to p.scene, "fenceDistanceM" to p.fenceDistanceM, "abnormalReason" to p.abnormalReason,
)

private fun punch(c: StubGateway.Call): Any {
    val data = c.state.field
    val emp = c.myId(c.str("employeeId") ?: throw Fail(40001, "缺少员工"))
    val type = c.str("punchType") ?: throw Fail(40001, "缺少打卡类型")
    if (type !in listOf("clock_in", "clock_out", "out", "back")) throw Fail(40002, "打卡类型不正确")
    val time = try {
        LocalDateTime.parse(c.str("punchTime") ?: throw Fail(40001, "缺少打卡时间"), ISO)
    } catch (e: DateTimeParseException) {
        throw Fail(40002, "打卡时间格式不正确")
    }
    val clientSubmitId = c.str("clientSubmitId")
    // A resent submission (same clientSubmitId) gets the punch it already made.
    data.punches.firstOrNull { clientSubmitId != null && it.clientSubmitId == clientSubmitId }?.let { return punchJson(it) }
    if (type == "clock_in" && data.punches.any { it.employeeId == emp && it.type == "clock_in" && it.time.toLocalDate() == time.toLocalDate() }) {
        throw Fail(31001, "${time.toLocalDate().format(DAY)} 已有上班打卡记录，请勿重复打卡")
    }
    val scene = (c.str("scene") ?: c.str("floorText") ?: "office").takeIf { it in SCENES } ?: throw Fail(40002, "打卡场景不正确")
    val lat = c.body.get("locationLat")?.takeIf { !it.isJsonNull }?.asDouble
    val lng = c.body.get("locationLng")?.takeIf { !it.isJsonNull }?.asDouble
    val fence = if (scene == "office") fenceJson(c, lat, lng) else null
    val outside = fence != null && fence["configured"] == true && fence["inRange"] == false
    val p = Punch(
        data.nextId("pc"), emp, c.str("projectId"), type, time, c.str("address"), lat, lng, c.str("deviceId"),
        c.body.get("punchSource")?.takeIf { !it.isJsonNull }?.asInt == 1 || c.body.get("offlineFlag")?.takeIf { !it.isJsonNull }?.asInt == 1,
        FieldStubData.anomalyOf(type, time), scene, fence?.get("distanceM") as Int?,
        if (outside) fence!!["message"] as String else null, clientSubmitId,
    )
    data.punches += p
    return punchJson(p)
}

private fun day(c: StubGateway.Call, name: String): LocalDate? = c.query[name]?.takeIf { it.isNotBlank() }?.let {
    try { LocalDate.parse(it.take(10), DAY) } catch (e: DateTimeParseException) { throw Fail(40002, "日期格式不正确") }
}

private fun punchList(c: StubGateway.Call): Any {
    val emp = c.myId(c.query["employeeId"]?.takeIf { it.isNotBlank() })
    val start = day(c, "startDate")
    val end = day(c, "endDate")
    val rows = c.state.field.punches
        .filter { it.employeeId == emp }
        .filter { start == null || !it.time.toLocalDate().isBefore(start) }
        .filter { end == null || !it.time.toLocalDate().isAfter(end) }
        .sortedBy { it.time }
    return c.paged(rows, ::punchJson)
}

private fun round1(v: Double) = (v * 10).roundToInt() / 10.0

/** The month's figures, computed from the employee's punches; null for a month that has not begun. */
private fun monthRecord(c: StubGateway.Call, emp: String, month: YearMonth): Map<String, Any?>? {
    val today = LocalDate.ofInstant(java.time.Instant.ofEpochMilli(c.state.now()), java.time.ZoneId.systemDefault())
    if (month.atDay(1).isAfter(today)) return null
    val byDay = c.state.field.punches
        .filter { it.employeeId == emp && YearMonth.from(it.time) == month }
        .groupBy { it.time.toLocalDate() }
    val workdays = (1..month.lengthOfMonth()).map { month.atDay(it) }
        .filter { it.dayOfWeek != DayOfWeek.SATURDAY && it.dayOfWeek != DayOfWeek.SUNDAY }
    var hours = 0.0
    var overtime = 0.0
    var late = 0
    var early = 0
    for ((_, ps) in byDay) {
        val inP = ps.filter { it.type == "clock_in" }.minByOrNull { it.time }
        val outP = ps.filter { it.type == "clock_out" }.maxByOrNull { it.time }
        if (inP?.anomaly == "late") late++
        if (outP?.anomaly == "early") early++
        if (inP != null && outP != null && outP.time.isAfter(inP.time)) {
            // One hour of lunch is not work time.
            val h = (Duration.between(inP.time, outP.time).toMinutes() / 60.0 - 1).coerceAtLeast(0.0)
            hours += h
            overtime += (h - 8).coerceAtLeast(0.0)
        }
    }
    val missed = workdays.count { it.isBefore(today) && it !in byDay }
    // Approved leave of each type and approved out trips starting in the month, in hours as their
    // routes record them (an out trip's days count 8 hours each).
    val approved = c.state.todoData.allApps.filter {
        it.employeeId == emp && it.status == "approved" && (it.fields["startDate"] as? String)?.take(7) == month.toString()
    }
    fun hours(kind: String, field: String, per: Double) = approved.filter { it.kind == kind }.sumOf { ((it.fields[field] as? Number)?.toDouble() ?: 0.0) * per }
    val key = "$emp/$month"
    val confirmedAt = c.state.field.confirmed[key]
    return mapOf(
        "id" to "am-$emp-$month", "employeeId" to emp, "salaryMonth" to month.toString(),
        "shouldAttendDays" to workdays.size.toDouble(), "actualAttendDays" to byDay.size.toDouble(),
        "workHours" to round1(hours), "overtimeHours" to round1(overtime),
        "lateCount" to late, "earlyCount" to early, "absentHours" to missed * 8.0,
        "personalLeaveHours" to hours("leave:personal", "hours", 1.0), "sickLeaveHours" to hours("leave:sick", "hours", 1.0),
        "annualLeaveHours" to hours("leave:annual", "hours", 1.0), "compTimeHours" to hours("leave:compensatory", "hours", 1.0),
        "businessTripDays" to byDay.count { (_, ps) -> ps.any { it.scene == "trip" } }.toDouble(),
        "outHours" to hours("out_trip", "days", 8.0),
        "outDays" to byDay.count { (_, ps) -> ps.any { it.scene == "outing" } }.toDouble(),
        "status" to if (confirmedAt != null) "confirmed" else "pending",
        "confirmedBy" to confirmedAt?.let { emp }, "confirmedAt" to confirmedAt?.format(ISO),
    )
}

private fun yearMonth(s: String?): YearMonth? = s?.takeIf { it.isNotBlank() }?.let {
    try { YearMonth.parse(it.take(7)) } catch (e: DateTimeParseException) { throw Fail(40002, "月份格式不正确") }
}

private fun attendanceMonths(c: StubGateway.Call): Any {
    val emp = c.myId(c.query["employeeId"]?.takeIf { it.isNotBlank() })
    val status = c.query["status"]?.takeIf { it.isNotBlank() }
    val months = yearMonth(c.query["salaryMonth"])?.let { listOf(it) }
        ?: c.state.field.punches.filter { it.employeeId == emp }.map { YearMonth.from(it.time) }.distinct().sortedDescending()
    val rows = months.mapNotNull { monthRecord(c, emp, it) }.filter { status == null || it["status"] == status }
    return c.paged(rows) { it }
}

private fun confirmMonth(c: StubGateway.Call): Any? {
    val id = c.params[0]
    val emp = c.myId(c.str("employeeId"))
    val month = yearMonth(c.str("salaryMonth")) ?: throw Fail(40001, "缺少考勤月份")
    if (id != "am-$emp-$month") throw Fail(404, "考勤记录不存在")
    if (c.str("action") != "employee_confirm") throw Fail(40002, "不支持的操作")
    monthRecord(c, emp, month) ?: throw Fail(31011, "该月考勤尚未生成，暂不能确认")
    val key = "$emp/$month"
    if (key in c.state.field.confirmed) throw Fail(31010, "该月考勤已确认，无需重复确认")
    c.state.field.confirmed[key] = LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(c.state.now()), java.time.ZoneId.systemDefault())
    return null
}

private fun inspectionTasks(c: StubGateway.Call): Any {
    val assignedTo = c.query["assignedTo"]?.takeIf { it.isNotBlank() }
    val status = c.query["status"]?.takeIf { it.isNotBlank() }
    val projectId = c.query["projectId"]?.takeIf { it.isNotBlank() }
    val keyword = c.query["keyword"]?.trim()?.takeIf { it.isNotBlank() }
    val rows = c.state.field.inspections
        .filter { it.tenantId == c.me.tenantId }
        .filter { assignedTo == null || it.assignedTo == assignedTo }
        .filter { status == null || it.status == status }
        .filter { projectId == null || it.projectId == projectId }
        .filter { keyword == null || it.taskName.contains(keyword) || it.taskNo.contains(keyword) || it.itemName.contains(keyword) }
        // Open tasks first, the nearest due date first.
        .sortedWith(compareBy({ it.status == "completed" }, { it.dueDate }))
    return c.paged(rows) {
        mapOf(
            "id" to it.id, "projectId" to it.projectId, "taskNo" to it.taskNo, "taskName" to it.taskName,
            "itemId" to null, "itemName" to it.itemName, "assignedTo" to it.assignedTo, "assignedAt" to null,
            "status" to it.status, "startTime" to null, "endTime" to null, "dueDate" to it.dueDate.format(DAY),
            "remark" to null, "ncrBlocked" to false, "ncrNos" to null,
        )
    }
}

/** The caller's own testing tasks. */
private fun testingTasks(c: StubGateway.Call): Any {
    val emp = c.employee().id
    val status = c.query["status"]?.takeIf { it.isNotBlank() }
    val sample = c.query["sampleId"]?.takeIf { it.isNotBlank() }
    val rows = c.state.field.testings
        .filter { it.assignee == emp }
        .filter { status == null || it.status == status }
        .filter { sample == null || it.sampleNo == sample }
        .sortedWith(compareBy({ it.status == "completed" }, { it.dueDate }))
    return c.paged(rows) {
        mapOf(
            "id" to it.id, "status" to it.status, "sampleNo" to it.sampleNo, "testItem" to it.testItem,
            "testStandard" to it.testStandard, "dueDate" to it.dueDate.format(DAY),
        )
    }
}

/**
 * Stand-in for the Tianditu reverse-geocoding web service: GET /geocoder?postStr={"lon":..,"lat":..}
 * answers {"status":"0","msg":"ok","result":{"formatted_address":..}} with the nearest seeded site's
 * address, "附近" added when the point is more than 50 m from it; a point more than 50 km from every
 * site, or a malformed postStr, answers a non-zero status.
 */
class TiandituStub {
    private var server: HttpServer? = null
    private val gson = Gson()
    val baseUrl: String get() = "http://127.0.0.1:${server!!.address.port}/"

    fun start(): TiandituStub {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/geocoder") { ex ->
            val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }
                .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val answer = answer(query["postStr"])
            val bytes = gson.toJson(answer).toByteArray(Charsets.UTF_8)
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        s.start()
        server = s
        return this
    }

    fun stop() { server?.stop(0); server = null }

    private fun answer(postStr: String?): Map<String, Any?> {
        val point = runCatching { JsonParser.parseString(postStr!!).asJsonObject }.getOrNull()
        val lon = point?.get("lon")?.asDouble
        val lat = point?.get("lat")?.asDouble
        if (lon == null || lat == null) return mapOf("status" to "1", "msg" to "参数错误")
        val (site, dist) = FieldStubData.nearest(FieldStubData.SITES, lat, lon)!!
        if (dist > 50_000) return mapOf("status" to "404", "msg" to "无结果")
        val address = if (dist > 50) "${site.address}附近" else site.address
        // The result holds only formatted_address and the queried point. The Tianditu service also
        // returns an addressComponent object with fields such as province, city and county, which
        // this stub leaves out.
        return mapOf("status" to "0", "msg" to "ok", "result" to mapOf("formatted_address" to address, "location" to mapOf("lon" to lon, "lat" to lat)))
    }
}
