/*
 * Route strings for the app's navigation destinations, plus builders that append URI-encoded
 * arguments to some of them and a lookup that tells whether a route is one of the five bottom-nav
 * tabs. CHAT_ROOMS and SIGN_HISTORY reuse the values of MESSAGES and SIGNATURE, so navigating to
 * either lands on that existing destination.
 */
package com.rennonex.zhiguan.ui.nav

import android.net.Uri

/**
 * Navigation route constants + tab grouping logic.
 */
object Routes {
    // ===== Main shell tabs (bottom nav) =====
    const val HOME = "home"
    const val TODOS = "todos"
    const val FIELD = "field"
    /**
     * CHAT_ROOMS is this same string, so tabOf(CHAT_ROOMS) returns this tab.
     */
    const val MESSAGES = "messages"
    const val PROFILE = "profile"

    const val ATTENDANCE = "attendance"
    const val PERFORMANCE = "performance"
    const val TRAININGS = "trainings"
    const val CONTACTS = "contacts"
    const val SAMPLE_RECEIVE = "sample_receive"
    const val STANDARD_EXAM = "standard_exam"

    const val PERSONAL_INFO = "personal_info"

    const val HELP = "help"
    const val LOGIN = "login"
    const val SPLASH = "splash"

    const val BIZ_LIST = "biz_list"

    const val CHANGE_PASSWORD = "change_password"
    const val FORGOT_PASSWORD = "forgot_password"

    const val LOGIN_SECURITY = "login_security"

    const val QR_LOGIN = "qr_login"

    const val WORK_HOURS = "work_hours"
    const val OVERTIME = "overtime"
    const val LEAVE = "leave"
    const val TRIP = "trip"
    const val OUT_TRIP = "out_trip"
    const val TODO_DETAIL = "todo_detail"
    const val BIZ_HUB = "biz_hub"

    const val BIZ_DETAIL = "biz_detail"

    const val PAYSLIP = "payslip"

    const val MY_APPLICATIONS = "my_applications"

    const val MESSAGE_DETAIL = "message_detail"
    const val SETTINGS = "settings"

    // ===== attendance =====
    const val ATTENDANCE_CONFIRM = "attendance_confirm"

    const val AUDIT_RECORDS = "audit_records"
    const val LOCK_PUNCH = "lock_punch"
    const val PUNCH = "punch"
    /**
     * Prefix for signHandwriting; with the default empty title, signHandwriting("k", "a b") yields
     * "handwriting/k/a%20b?title=".
     */
    const val HANDWRITING = "handwriting"

    const val PAYSLIP_DETAIL = "payslip_detail"

    /**
     * SIGN_HISTORY has this value too, so both resolve to one destination.
     */
    const val SIGNATURE = "signature"
    /**
     * Prefix for signDetail, where kind goes into the path unencoded, so a kind containing "/" or
     * "?" would change the route's segments.
     */
    const val SIGN_DETAIL = "sign_detail"
    const val PUNCH_FIX = "punch_fix"
    const val EMPLOYEE_DETAIL = "employee_detail"
    /**
     * Project.detail encodes the id, so "a/b" becomes "project_detail/a%2Fb" and stays one path
     * segment.
     */
    const val PROJECT_DETAIL = "project_detail"

    const val APPROVAL_DETAIL = "approval_detail"
    const val PROJECTS = "projects"

    const val REPORT_DETAIL = "report_detail"

    const val TAX = "tax"

    const val BANK = "bank"

    const val SCAN = "scan"
    const val REPORT = "report"

    const val SYNC_CENTER = "sync_center"

    const val EXPENSE = "expense"
    const val EXPENSE_RECORD = "expense_record"

    const val FEEDBACK = "feedback"
    const val CUSTOMER_SERVICE = "customer_service"
    const val CUSTOMER_CONTRIBUTION = "customer_contribution"

    const val TESTING = "testing"
    const val SAMPLE = "sample"
    const val TESTING_ENTRY = "testing_entry"
    const val INSPECTION_REPORTS = "inspection_reports"

    /** 聊天会话在「消息」tab 中。 */
    const val CHAT_ROOMS = MESSAGES

    /** 签名记录随待签文件一起列在「在线签名」页。 */
    const val SIGN_HISTORY = SIGNATURE

    /** sign_detail/{kind}/{id}?title={title}&no={no}；id、title、no 经 Uri 编码。 */
    fun signDetail(kind: String, id: String, title: String, no: String): String =
        "$SIGN_DETAIL/$kind/${Uri.encode(id)}?title=${Uri.encode(title)}&no=${Uri.encode(no)}"

    /** handwriting/{kind}/{id}?title={title}；id、title 经 Uri 编码。 */
    fun signHandwriting(kind: String, id: String, title: String = ""): String =
        "$HANDWRITING/$kind/${Uri.encode(id)}?title=${Uri.encode(title)}"

    /**
     * Groups the builder for the project-detail route.
     */
    object Project {
        /** project_detail/{id} */
        fun detail(id: String): String = "$PROJECT_DETAIL/${Uri.encode(id)}"
    }

    /** Bottom-nav tab order. */
    val TABS: List<String> = listOf(HOME, TODOS, FIELD, MESSAGES, PROFILE)

    /** Tab id that matches the given route, or null if not a main tab. */
    fun tabOf(route: String?): String? = TABS.firstOrNull { it == route }
}
