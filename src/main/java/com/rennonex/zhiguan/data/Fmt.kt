package com.rennonex.zhiguan.data

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Formatting helpers. */
object Fmt {
    /**
     * DecimalFormat rounds HALF_EVEN by default, so 0.125 formats as "0.12" and 0.135 as "0.14".
     */
    private val moneyFmt = DecimalFormat("#,##0.00")
    private val moneyFmtNoDec = DecimalFormat("#,##0")

    /** Rounded to 2 decimals → "¥1,234.50" */
    fun money(v: Double?): String = if (v == null) "—" else "¥" + moneyFmt.format(v)

    fun moneyPlain(v: Double?): String =
        if (v == null) "—" else moneyFmt.format(v)

    /** -> "1,234" (no ¥) */
    fun moneyShort(v: Double?): String = if (v == null) "—" else moneyFmtNoDec.format(v)

    /** Generic rounded number with [digits] decimals, thousands separators. */
    fun number(v: Double?, digits: Int = 1): String {
        if (v == null) return "—"
        // digits = 2 gives "#,##0.00". Zero or negative digits drop the decimal part.
        val pattern = "#,##0" + if (digits > 0) ".${"0".repeat(digits)}" else ""
        return DecimalFormat(pattern).format(v)
    }

    /** A 0..1 ratio as a percentage with [digits] decimals: 0.456 -> "46%" (digits = 0). */
    fun percent(v: Double?, digits: Int = 1): String = if (v == null) "—" else number(v * 100, digits) + "%"

    fun now(): Date = Date()

    fun todayDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(now())

    fun today(): String = todayDate()

    /** "yyyy-MM" */
    fun todayMonth(): String = SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(now())

    /**
     * Last day of a "yyyy-MM" month string, e.g. "2026-05" -> "2026-05-31".
     */
    fun monthEnd(month: String): String {
        val parts = month.split("-")
        // Input without exactly one "-" gets a "-01" suffix instead of a month end.
        if (parts.size != 2) return "$month-01"
        // An unparsable year falls back to 2000 and an unparsable month to January. For example,
        // "2024-02" gives "2024-02-29".
        val cal = Calendar.getInstance().apply {
            set(Calendar.YEAR, parts[0].toIntOrNull() ?: 2000)
            set(Calendar.MONTH, (parts[1].toIntOrNull() ?: 1) - 1)
            set(Calendar.DAY_OF_MONTH, 1)
        }
        val last = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
        return "$month-${if (last < 10) "0$last" else "$last"}"
    }

    fun nowTime(): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(now())

    fun nowTimeSec(): String = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(now())

    fun localIso(): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(now())

    fun weekLabel(d: Date = now()): String {
        val names = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")
        val c = Calendar.getInstance().apply { time = d }
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, hence the -1 into an array starting at "周日".
        return names[c.get(Calendar.DAY_OF_WEEK) - 1]
    }

    fun greeting(): String {
        // Hour 0 to 23 in the default time zone. Each branch covers the hours below its bound and
        // above the previous one.
        val h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        return when {
            h < 6 -> "凌晨好"
            h < 11 -> "早上好"
            h < 14 -> "中午好"
            h < 18 -> "下午好"
            else -> "晚上好"
        }
    }

    /** "MM-dd HH:mm" from "yyyy-MM-ddTHH:mm:ss" or similar. */
    fun shortTime(raw: String?): String {
        if (raw.isNullOrBlank()) return "—"
        // Every "T" and "Z" in the string is replaced, not only the separator and suffix.
        val s = raw.replace("T", " ").replace("Z", "")
        // keep date + time, drop seconds/ms
        return if (s.length >= 16) s.substring(5, 16) else s
    }

    fun hm(raw: String?): String {
        if (raw.isNullOrBlank()) return "—"
        val s = raw.replace("T", " ")
        // Characters 11 to 16 are "HH:mm". Shorter input, such as a bare "08:15:30", keeps its
        // first 5 characters.
        return if (s.length >= 16) s.substring(11, 16) else s.take(5)
    }

    fun dateOnly(raw: String?): String {
        if (raw.isNullOrBlank()) return "—"
        return raw.take(10)
    }

    /** Relative label: "HH:mm" if same day else "MM-dd HH:mm". */
    fun relative(raw: String?): String {
        if (raw.isNullOrBlank()) return "—"
        val day = raw.take(10)
        val today = todayDate()
        // Plain string comparison against today's date in the default time zone. Other days are
        // prefixed with "MM-dd".
        return if (day == today) hm(raw) else "${day.substring(5)} ${hm(raw)}"
    }

    /**
     * Calendar days from start to end ("yyyy-MM-dd"), counting both ends;
     * never less than 1.0, and 1.0 when a date is missing or unparsable.
     */
    fun daysBetweenInclusive(start: String?, end: String?): Double {
        if (start.isNullOrBlank() || end.isNullOrBlank()) return 1.0
        return try {
            // Parsed in UTC, so a daylight-saving change between the two dates can't shorten a day.
            val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
            val s = fmt.parse(start) ?: return 1.0
            val e = fmt.parse(end) ?: return 1.0
            // Whole-day count by truncating the millisecond difference, plus one so both ends
            // count. For example, "2026-05-01" to "2026-05-03" gives 2 + 1 = 3.0.
            val diff = ((e.time - s.time) / (1000L * 60 * 60 * 24)).toInt() + 1
            // An end date before the start gives zero or less, which is raised to 1.0, so callers
            // can divide by the result.
            diff.toDouble().coerceAtLeast(1.0)
        } catch (t: Exception) {
            1.0
        }
    }

    /**
     * Leave length in days from a start day and half to an end day and half: both days count in
     * full, less half a day for a start in the afternoon and half a day for an end in the morning.
     * 0.0 while a date is missing, unparsable or the end comes first.
     */
    fun calcLeaveDays(from: String?, fromTime: LeaveTime, to: String?, toTime: LeaveTime): Double {
        if (from.isNullOrBlank() || to.isNullOrBlank()) return 0.0
        val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply { isLenient = false }
        val s = runCatching { fmt.parse(from) }.getOrNull() ?: return 0.0
        val e = runCatching { fmt.parse(to) }.getOrNull() ?: return 0.0
        val whole = ((e.time - s.time) / (1000L * 60 * 60 * 24)).toInt() + 1
        val days = whole - (if (fromTime == LeaveTime.PM) 0.5 else 0.0) - (if (toTime == LeaveTime.AM) 0.5 else 0.0)
        return days.coerceAtLeast(0.0)
    }

    /** A leave length for display: "1.5天", "3天"; under half a day gives "不足0.5天". */
    fun dur(days: Double?): String {
        if (days == null || days < 0.5) return "不足0.5天"
        return "${hours(days)}天"
    }

    /** An hour (or day) count without a trailing ".0": 8.0 gives "8", 2.5 gives "2.5"; null gives "0". */
    fun hours(v: Double?): String {
        if (v == null) return "0"
        return if (v % 1.0 == 0.0) v.toLong().toString() else DecimalFormat("0.#").format(v)
    }

    /** Mask a phone number for display (first 3 and last 4 digits kept). */
    fun maskPhone(p: String?): String {
        // Blank input or input shorter than 7 characters is returned unchanged, and null becomes
        // "—". For example, "13812345678" gives "138****5678".
        if (p.isNullOrBlank() || p.length < 7) return p ?: "—"
        return p.substring(0, 3) + "****" + p.substring(p.length - 4)
    }

    /**
     * Short display label for a punch record's `type`
     * (clock_in/clock_out/out/back).
     */
    fun punchTypeLabel(type: String?): String = when (type) {
        "clock_in" -> "上班打卡"
        "clock_out" -> "下班打卡"
        "out" -> "外出"
        "back" -> "返回"
        else -> "打卡"
    }

    /** Human label for a punch "scene". */
    fun sceneLabel(scene: String?): String = when (scene) {
        "trip" -> "出差打卡"
        "outing" -> "外出打卡"
        "project" -> "项目打卡"
        else -> "公司打卡"
    }

    /**
     * Display label for an attendance-record anomaly status string;
     * unknown values are shown as they are.
     */
    fun anomalyLabel(status: String?): String {
        // Null counts as normal. Matching uses the trimmed, lowercased value, but an unknown
        // status is returned in its original form.
        val s = status?.trim()?.lowercase() ?: return "正常"
        return when (s) {
            "normal", "", "0", "none" -> "正常"
            "late" -> "迟到"
            "early" -> "早退"
            "early_leave" -> "早退"
            "absent" -> "缺勤"
            "missing" -> "缺卡"
            else -> status
        }
    }

    /** True for "正常" — convenience for coloring. */
    fun anomalyNormal(status: String?): Boolean = anomalyLabel(status) == "正常"

    /** Display label for a message category. */
    fun messageCategoryLabel(category: String?): String = when (category?.trim()?.lowercase()) {
        "notice" -> "通知"
        "system" -> "系统"
        "task" -> "任务"
        "announcement" -> "公告"
        "approval" -> "审批"
        "warning" -> "预警"
        else -> category ?: ""
    }

    /** Display label for an approval status string. */
    fun approvalStatusLabel(status: String?): String = when (status) {
        "approving", "in_progress", "running" -> "审批中"
        "completed", "done", "confirmed", "approved" -> "已通过"
        "rejected" -> "已驳回"
        "canceled", "cancelled", "withdrawn" -> "已撤销"
        "pending", "assigned", "todo", "draft", "created", "unassigned" -> "待处理"
        else -> status ?: "—"
    }

    /** Display label for a test task status. */
    fun taskStatusLabel(status: String?): String = when (status) {
        "pending" -> "待开始"
        "sampling" -> "抽样中"
        "data_entry" -> "待录入"
        "assigned" -> "已指派"
        "applying" -> "受理中"
        "data_judging" -> "数据判定中"
        "reviewing" -> "审核中"
        "reporting" -> "报告编制中"
        "in_progress" -> "进行中"
        "completed" -> "已完成"
        "delivered" -> "已交付"
        "archived" -> "已归档"
        "superseded" -> "已作废"
        else -> status ?: "—"
    }

    /** Display label for an inspection type. */
    fun inspectionTypeLabel(type: String?): String = when (type?.trim()?.lowercase()) {
        "fire" -> "消防"
        "building" -> "建筑"
        "steel" -> "钢材"
        "customs" -> "海关"
        "ks" -> "KS认证"
        "special_equipment" -> "特种设备"
        else -> type ?: "—"
    }

    /** Display label for a role code; unknown codes are shown as they are. */
    fun roleLabel(code: String?): String = when (code?.trim()) {
        "PLATFORM_ADMIN" -> "平台管理员"
        "ZGU_ADMIN" -> "管理员"
        "ZGU_HR" -> "人事管理员"
        "ZGU_EMPLOYEE_SELF" -> "员工（自助）"
        "ZGU_INSPECTOR" -> "检验员"
        "ZGU_FINANCE" -> "财务管理员"
        "ADMIN" -> "管理员"
        else -> code ?: "—"
    }

    /**
     * 流程节点名的展示标题：英文节点 id（task_fill/task_review）或枚举串
     * （start_event/end_event）换成中文；其他小写标识符显示为「处理中」，
     * 含非 ASCII 字符的名称原样展示。
     */
    fun workflowNodeLabel(name: String?): String {
        val raw = name?.trim().orEmpty()
        if (raw.isEmpty()) return ""
        // Any non-ASCII character returns the name as is, before any lowercase matching.
        if (raw.any { it.code > 127 }) return raw  // 已经含中文，原样展示
        // The regex below runs on the untrimmed-case raw value. So an unmatched name containing
        // uppercase letters, hyphens or spaces is shown raw, and only all-lowercase identifiers
        // become "处理中".
        return when (raw.lowercase()) {
            "start", "start_event" -> "发起申请"
            "end", "end_event" -> "流程结束"
            "task_fill" -> "资料填写"
            "task_review" -> "审核处理"
            "task_approve" -> "审批处理"
            "task_sign" -> "签字确认"
            else -> if (Regex("^[a-z][a-z0-9_]*\$").matches(raw)) "处理中" else raw
        }
    }

    /** Display label for a payslip item type. */
    fun payslipItemTypeLabel(type: String?): String = when (type?.trim()?.lowercase()) {
        "earning" -> "应发项"
        "social_insurance" -> "社保"
        "housing_fund" -> "公积金"
        "tax" -> "个税"
        "deduction" -> "扣减项"
        else -> type ?: ""
    }

    /** Display label for a sample status. */
    fun sampleStatusLabel(status: String?): String = when (status?.trim()?.lowercase()) {
        "received" -> "已收样"
        "preparing" -> "制备中"
        "testing" -> "检测中"
        "tested" -> "已检测"
        "rechecking" -> "复检中"
        "disposed" -> "已处置"
        "abnormal" -> "异常"
        else -> status ?: "已登记"
    }

    /**
     * Display label for a sample type; an unrecognized value falls through
     * to itself.
     */
    fun sampleTypeLabel(type: String?): String = when (type?.trim()?.lowercase()) {
        "material" -> "材料"
        "metal" -> "金属"
        "food" -> "食品"
        "water" -> "水样"
        "soil" -> "土壤"
        "gas" -> "气体"
        else -> type ?: "—"
    }

    /**
     * Display label for a test judgement; English and Chinese forms are both
     * accepted, an unrecognized value falls through to itself.
     */
    fun judgementLabel(result: String?): String = when (result?.trim()?.lowercase()) {
        "qualified", "合格", "pass" -> "合格"
        "unqualified", "不合格", "fail" -> "不合格"
        "unjudged" -> "待判定"
        else -> result ?: "待判定"
    }

    /** Display label for an inspection item result. */
    fun inspectionResultLabel(result: String?): String = when (result?.trim()?.lowercase()) {
        "pass" -> "合格"
        "fail" -> "不合格"
        "retest" -> "复检"
        "na" -> "不适用"
        else -> result ?: "待填报"
    }

    /** Display label for an acknowledgement status. */
    fun ackStatusLabel(status: String?): String = when (status) {
        "confirmed" -> "已确认"
        "objected" -> "有异议"
        "pending" -> "待确认"
        else -> status ?: "待确认"
    }
}
