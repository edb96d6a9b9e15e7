// Stand-in for the company's gateway (see StubGateway.kt): the testing endpoints — open commissions
// with their test items and standards, sample receive (a new sample numbered by its receive date,
// one pending testing task per test item), sample trace (the sample, its testing tasks with their
// raw data, and its trail of operations), starting a testing task, a task's raw-data template,
// preview (the derived values computed from the entered readings by the template's rule, and the
// judgement against the item's limit), append (the data saved as the next version, the task moving
// on to judging) and the quality-control records. The testing tasks are the field stub's
// (FieldRoutes.kt), which also serves their list.
package com.rennonex.zhiguan.stub

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class Commission(
    val id: String, val tenantId: String, val no: String, val clientName: String,
    val testItems: List<Pair<String, String>>, var status: String,
)

class SampleRow(
    val tenantId: String, val sampleNo: String, val commissionId: String, val name: String, val type: String?,
    val quantity: Double?, val unit: String?, val location: String?, val storageCondition: String?,
    var status: String, val receivedAt: String,
)

class SampleTrailRow(val sampleNo: String, val operatedAt: String, val operator: String, val action: String, val location: String?, val remark: String?)

class RawDataRow(val id: String, val taskId: String, val version: Int, val data: JsonObject, val result: String, val reason: String?, val recordedAt: String)

class QualityControlRow(val id: String, val tenantId: String, val testItem: String, val qcType: String, val actual: Double, val expected: Double, val recordedAt: String) {
    /** Within 10 % of the expected value passes, within 20 % is a warning, further out is out of control. */
    val result: String get() = kotlin.math.abs(actual - expected).let {
        if (it <= expected * 0.1) "pass" else if (it <= expected * 0.2) "warning" else "out_of_control"
    }
}

/** The rule of a test item's template: two parallel readings, their mean judged against [min]..[max]. */
class TestRule(val unit: String, val min: Double?, val max: Double)

class TestingStubData(state: StubState) {
    val commissions = mutableListOf<Commission>()
    val samples = mutableListOf<SampleRow>()
    val trails = mutableListOf<SampleTrailRow>()
    val rawData = mutableListOf<RawDataRow>()
    val qualityControls = mutableListOf<QualityControlRow>()
    var seq = 1

    init {
        fun at(daysAgo: Long) = state.isoTime(state.now() - daysAgo * 24 * 3600_000L)
        commissions += Commission("wt-1", "t-sh", "WT-2026-0412", "华东水务集团", listOf("化学需氧量" to "HJ 828-2017", "氨氮" to "HJ 535-2009"), "accepted")
        commissions += Commission("wt-2", "t-sh", "WT-2026-0415", "鲜丰食品", listOf("总磷" to "GB 11893-1989"), "accepted")
        commissions += Commission("wt-3", "t-sh", "WT-2025-0388", "园区管委会", listOf("pH 值" to "HJ 1147-2020"), "closed")
        commissions += Commission("wt-4", "t-sz", "WT-2026-0107", "苏州精工", listOf("pH 值" to "HJ 1147-2020"), "accepted")
        fun sample(no: String, wt: String, name: String, type: String, days: Long, status: String) {
            samples += SampleRow("t-sh", no, wt, name, type, 2.0, "L", "A 区 3 号样品柜", "冷藏", status, at(days))
            trails += SampleTrailRow(no, at(days), "张伟", "样品接收", "收样室", "委托单 ${commissions.first { it.id == wt }.no}")
            trails += SampleTrailRow(no, at(days - 1), "张伟", "入库", "A 区 3 号样品柜", null)
        }
        sample("SAMPLE-20260101-001", "wt-1", "出厂水水样", "water", 6, "testing")
        sample("SAMPLE-20260101-002", "wt-1", "管网末梢水水样", "water", 6, "received")
        sample("SAMPLE-20251220-014", "wt-2", "原料清洗废水", "water", 20, "tested")
        sample("SAMPLE-20260102-003", "wt-2", "工艺用水水样", "water", 5, "testing")
        rawData += RawDataRow("rd-${seq++}", "tt-203", 1, JsonObject().apply { addProperty("reading1", 0.12); addProperty("reading2", 0.14) }, "qualified", null, at(12))
        qualityControls += QualityControlRow("qc-1", "t-sh", "化学需氧量", "标准样品", 49.6, 50.0, at(2))
        qualityControls += QualityControlRow("qc-2", "t-sh", "氨氮", "加标回收", 0.82, 1.0, at(3))
        qualityControls += QualityControlRow("qc-3", "t-sh", "总磷", "平行样", 0.101, 0.1, at(4))
        qualityControls += QualityControlRow("qc-4", "t-sz", "pH 值", "标准样品", 7.02, 7.0, at(2))
    }

    companion object {
        val RULES = mapOf(
            "化学需氧量" to TestRule("mg/L", null, 20.0),
            "氨氮" to TestRule("mg/L", null, 1.0),
            "总磷" to TestRule("mg/L", null, 0.2),
            "pH 值" to TestRule("无量纲", 6.0, 9.0),
        )
        val DEFAULT_RULE = TestRule("", null, 100.0)
    }
}

val StubState.testing: TestingStubData get() = data { TestingStubData(it) }

internal fun testingRoutes(): List<StubGateway.Route> = listOf(
    StubGateway.Route("GET", Regex("api/testing/commissions"), true, ::commissionPage),
    StubGateway.Route("POST", Regex("api/testing/samples/receive"), true, ::receiveSample),
    StubGateway.Route("GET", Regex("api/testing/samples/trace"), true, ::sampleTrace),
    StubGateway.Route("POST", Regex("api/testing/tasks/([^/]+)/start"), true) { c -> startTask(c, c.params[0]) },
    StubGateway.Route("GET", Regex("api/testing/raw-data/template"), true) { c -> template(c, myTask(c, c.query["taskId"])) },
    StubGateway.Route("POST", Regex("api/testing/raw-data/preview"), true) { c -> preview(c) },
    StubGateway.Route("POST", Regex("api/testing/raw-data/append"), true, ::append),
    StubGateway.Route("GET", Regex("api/testing/quality-control"), true, ::qualityControlPage),
)

private val DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd")

private fun StubGateway.Call.pageOf(rows: List<Any>): Any {
    val page = query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
    val size = query["size"]?.toIntOrNull()?.coerceIn(1, 200) ?: 20
    return mapOf("list" to rows.drop((page - 1) * size).take(size), "total" to rows.size, "page" to page, "size" to size)
}

private fun StubGateway.Call.myName() = employee().name

private fun StubGateway.Call.tenantEmployees() = state.employees.filter { it.tenantId == me.tenantId }.map { it.id }.toSet()

/** The tenant's commissions still open for receiving, by number or client name. */
private fun commissionPage(c: StubGateway.Call): Any {
    val keyword = c.query["keyword"]?.trim()?.takeIf { it.isNotEmpty() }
    val rows = c.state.testing.commissions
        .filter { it.tenantId == c.me.tenantId && it.status == "accepted" }
        .filter { keyword == null || it.no.contains(keyword) || it.clientName.contains(keyword) }
        .map {
            mapOf(
                "id" to it.id, "commissionNo" to it.no, "clientName" to it.clientName, "status" to it.status,
                "testItems" to it.testItems.joinToString("、") { p -> p.first },
                "testStandards" to it.testItems.joinToString("、") { p -> p.second },
            )
        }
    return c.pageOf(rows)
}

private fun sampleJson(s: SampleRow) = mapOf(
    "sampleNo" to s.sampleNo, "sampleName" to s.name, "sampleType" to s.type, "sampleStatus" to s.status,
    "quantity" to s.quantity, "unit" to s.unit, "location" to s.location, "storageCondition" to s.storageCondition,
    "receivedAt" to s.receivedAt,
)

private fun taskJson(t: TestingTaskRow) = mapOf(
    "id" to t.id, "status" to t.status, "sampleNo" to t.sampleNo, "testItem" to t.testItem,
    "testStandard" to t.testStandard, "dueDate" to t.dueDate.format(DATE),
)

/**
 * A new sample under an open commission of the caller's tenant, numbered SAMPLE-<date>-<n> by its
 * receive date, with one pending testing task (assigned to the receiver) per requested test item.
 */
private fun receiveSample(c: StubGateway.Call): Any {
    val data = c.state.testing
    val commissionId = c.str("commissionId") ?: throw Fail(40001, "请先选择委托单")
    val name = c.str("sampleName") ?: throw Fail(40001, "请填写样品名称")
    val commission = data.commissions.firstOrNull { it.id == commissionId && it.tenantId == c.me.tenantId }
        ?: throw Fail(40004, "委托单不存在")
    if (commission.status != "accepted") throw Fail(40902, "委托单 ${commission.no} 已关闭，不能收样")
    val quantity = c.body.get("quantity")?.takeIf { it.isJsonPrimitive }?.asDouble
    if (quantity != null && quantity <= 0) throw Fail(40002, "样品数量必须大于 0")
    val now = c.state.isoTime(c.state.now())
    val prefix = "SAMPLE-" + now.take(10).replace("-", "") + "-"
    val no = prefix + "%03d".format(data.samples.count { it.sampleNo.startsWith(prefix) } + 1)
    val sample = SampleRow(
        c.me.tenantId, no, commission.id, name, c.str("sampleType"), quantity, c.str("unit"),
        c.str("location"), c.str("storageCondition"), "received", now,
    )
    data.samples += sample
    data.trails += SampleTrailRow(no, now, c.myName(), "样品接收", sample.location, "委托单 ${commission.no}")
    val asked = c.str("testItems")?.split('、', ',', '，', ';', '；')?.map { it.trim() }?.filter { it.isNotEmpty() }
    val items = if (asked.isNullOrEmpty()) commission.testItems
    else asked.map { item -> item to (commission.testItems.firstOrNull { it.first == item }?.second ?: c.str("testStandards") ?: "") }
    val today = LocalDate.parse(now.take(10))
    for ((item, standard) in items) {
        c.state.field.testings += TestingTaskRow("tt-s${data.seq++}", c.employee().id, "pending", no, item, standard, today.plusDays(7))
    }
    return sampleJson(sample)
}

private fun sampleTrace(c: StubGateway.Call): Any {
    val no = c.query["sampleNo"]?.trim()?.takeIf { it.isNotEmpty() } ?: throw Fail(40001, "请输入样品编号")
    val data = c.state.testing
    val sample = data.samples.firstOrNull { it.sampleNo == no && it.tenantId == c.me.tenantId }
        ?: throw Fail(40404, "未找到样品 $no，请核对编号")
    val staff = c.tenantEmployees()
    val tasks = c.state.field.testings.filter { it.sampleNo == no && it.assignee in staff }.map { t ->
        mapOf("task" to taskJson(t), "rawDatas" to data.rawData.filter { it.taskId == t.id }.sortedByDescending { it.version }.map { r ->
            mapOf("id" to r.id, "version" to r.version.toString(), "result" to r.result, "resultReason" to r.reason,
                "recordedAt" to r.recordedAt, "status" to "saved")
        })
    }
    val trails = data.trails.filter { it.sampleNo == no }.sortedBy { it.operatedAt }.map {
        mapOf("operatedAt" to it.operatedAt, "operator" to it.operator, "action" to it.action, "location" to it.location, "remark" to it.remark)
    }
    return mapOf("sample" to sampleJson(sample), "trails" to trails, "tasks" to tasks)
}

private fun myTask(c: StubGateway.Call, id: String?): TestingTaskRow {
    val taskId = id?.trim()?.takeIf { it.isNotEmpty() } ?: throw Fail(40001, "缺少检测任务")
    val t = c.state.field.testings.firstOrNull { it.id == taskId } ?: throw Fail(40404, "检测任务不存在")
    if (t.assignee != c.employee().id) throw Fail(403, "该检测任务未分派给你")
    return t
}

private fun trail(c: StubGateway.Call, t: TestingTaskRow, action: String) {
    c.state.testing.trails += SampleTrailRow(t.sampleNo, c.state.isoTime(c.state.now()), c.myName(), action, "检测室", t.testItem)
}

private fun startTask(c: StubGateway.Call, id: String): Any {
    val t = myTask(c, id)
    if (t.status != "pending" && t.status != "assigned") throw Fail(40901, "任务当前状态（${t.status}）不能开始检测")
    t.status = "data_entry"
    c.state.testing.samples.firstOrNull { it.sampleNo == t.sampleNo }?.let { if (it.status == "received") it.status = "testing" }
    trail(c, t, "开始检测")
    return taskJson(t)
}

private fun ruleOf(t: TestingTaskRow) = TestingStubData.RULES[t.testItem] ?: TestingStubData.DEFAULT_RULE

private fun template(c: StubGateway.Call, t: TestingTaskRow): Any {
    val unit = ruleOf(t).unit.let { if (it.isEmpty()) "" else "（$it）" }
    fun field(key: String, label: String, required: Boolean, derived: Boolean) =
        mapOf("type" to "number", "label" to label, "field" to key, "fieldKey" to key, "required" to required, "derived" to derived)
    return mapOf(
        "taskId" to t.id, "templateId" to "tpl-${t.testItem.hashCode().toUInt()}", "templateName" to "${t.testItem}原始记录",
        "fields" to listOf(
            field("reading1", "平行测定 1$unit", true, false),
            field("reading2", "平行测定 2$unit", true, false),
            field("mean", "测定均值$unit", false, true),
            field("deviation", "相对偏差（%）", false, true),
        ),
    )
}

/** The readings of a dataJson, each required and numeric. */
private fun readings(c: StubGateway.Call): Pair<JsonObject, List<Double>> {
    val raw = c.str("dataJson") ?: throw Fail(40001, "请先录入检测数据")
    val data = runCatching { JsonParser.parseString(raw).asJsonObject }.getOrElse { throw Fail(40000, "检测数据格式错误") }
    val values = listOf("reading1" to "平行测定 1", "reading2" to "平行测定 2").map { (key, label) ->
        val v = data.get(key)?.takeIf { it.isJsonPrimitive } ?: throw Fail(40001, "请填写「$label」")
        runCatching { v.asDouble }.getOrElse { throw Fail(40002, "「$label」须为数字") }
    }
    return data to values
}

/** Mean and relative deviation of the readings, and the judgement of the mean against the rule's limits. */
private fun judge(t: TestingTaskRow, values: List<Double>): Triple<Map<String, Double>, String, List<String>> {
    val rule = ruleOf(t)
    val mean = values.average()
    val deviation = if (mean == 0.0) 0.0 else kotlin.math.abs(values[0] - values[1]) / (values[0] + values[1]) * 100
    val computed = mapOf("mean" to Math.round(mean * 1000) / 1000.0, "deviation" to Math.round(deviation * 100) / 100.0)
    val reasons = mutableListOf<String>()
    val result = when {
        deviation > 10 -> { reasons += "平行样相对偏差 ${computed["deviation"]}% 超过 10%，需复测"; "unjudged" }
        mean > rule.max -> { reasons += "均值 ${computed["mean"]} 高于限值 ${rule.max}"; "unqualified" }
        rule.min != null && mean < rule.min -> { reasons += "均值 ${computed["mean"]} 低于限值 ${rule.min}"; "unqualified" }
        else -> { reasons += "均值 ${computed["mean"]} 在限值内"; "qualified" }
    }
    return Triple(computed, result, reasons)
}

private fun preview(c: StubGateway.Call): Any {
    val t = myTask(c, c.str("taskId"))
    val (data, values) = readings(c)
    val (computed, result, reasons) = judge(t, values)
    return mapOf("data" to data, "computed" to computed, "result" to result, "reasons" to reasons)
}

private fun append(c: StubGateway.Call): Any? {
    val t = myTask(c, c.str("taskId"))
    if (t.status != "data_entry" && t.status != "in_progress") throw Fail(40901, "任务当前状态（${t.status}）不能录入数据")
    val (data, values) = readings(c)
    val (computed, result, reasons) = judge(t, values)
    computed.forEach { (k, v) -> data.addProperty(k, v) }
    val store = c.state.testing
    val version = store.rawData.count { it.taskId == t.id } + 1
    store.rawData += RawDataRow("rd-${store.seq++}", t.id, version, data, result, reasons.firstOrNull(), c.state.isoTime(c.state.now()))
    t.status = "data_judging"
    trail(c, t, "数据录入")
    return null
}

private fun qualityControlPage(c: StubGateway.Call): Any {
    val item = c.query["testItem"]?.trim()?.takeIf { it.isNotEmpty() }
    val rows = c.state.testing.qualityControls
        .filter { it.tenantId == c.me.tenantId && (item == null || it.testItem == item) }
        .sortedByDescending { it.recordedAt }
        .map {
            mapOf("id" to it.id, "testItem" to it.testItem, "qcType" to it.qcType, "actualValue" to it.actual,
                "expectedValue" to it.expected, "result" to it.result, "recordedAt" to it.recordedAt)
        }
    return c.pageOf(rows)
}
