// Stand-in for the company's gateway, for local runs and tests: the in-memory state that
// StubGateway serves (tenants, departments, positions, accounts, employees, messages, sessions
// and issued verification codes), seeded with a small company when the gateway starts.
package com.rennonex.zhiguan.stub

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlin.random.Random

class Tenant(val id: String, val code: String, val name: String)
class Department(val id: String, val tenantId: String, val name: String)
class Position(val id: String, val tenantId: String, val name: String)

/** A login account; one person, possibly employed in several tenants. */
class Account(
    val id: String,
    val username: String,
    var password: String,
    val phone: String,
    val email: String,
    val realName: String,
    val createdAt: String,
    var lastLoginAt: String? = null,
)

/** The account's employee record in one tenant. */
class Employee(
    val id: String,
    val tenantId: String,
    val accountId: String,
    val employeeNo: String,
    var name: String,
    val departmentId: String,
    val positionId: String,
    var phone: String?,
    var email: String?,
    val roles: List<String>,
)

class Message(
    val id: String,
    val accountId: String,
    val tenantId: String,
    val category: String,
    val title: String,
    val content: String,
    val createdAt: Long,
    var read: Boolean,
)

class Session(
    val accessToken: String,
    val refreshToken: String,
    val accountId: String,
    val tenantId: String,
    var accessExpiresAt: Long,
    val refreshExpiresAt: Long,
)

class IssuedCode(val code: String, val expiresAt: Long)

class StubState {
    /** Added to the wall clock; tests move it forward to expire codes and tokens. */
    @Volatile var clockOffsetMs = 0L
    fun now(): Long = System.currentTimeMillis() + clockOffsetMs

    /** Each feature's own seeded data (see Features.kt), made on first use and dropped by a reset with the rest. */
    val featureData = mutableMapOf<Class<*>, Any>()
    inline fun <reified T : Any> data(make: (StubState) -> T): T = featureData.getOrPut(T::class.java) { make(this) } as T

    var accessTtlSeconds = 7200L
    var refreshTtlSeconds = 7 * 24 * 3600L
    val codeTtlMinutes = 5

    val tenants = listOf(
        Tenant("t-sh", "RNX-SH", "仁诺检测（上海）有限公司"),
        Tenant("t-sz", "RNX-SZ", "仁诺检验认证（苏州）有限公司"),
    )
    val departments = listOf(
        Department("d-sh-lab", "t-sh", "检测部"),
        Department("d-sh-qa", "t-sh", "质量部"),
        Department("d-sh-admin", "t-sh", "综合管理部"),
        Department("d-sz-insp", "t-sz", "检验部"),
        Department("d-sz-hr", "t-sz", "综合部"),
    )
    val positions = listOf(
        Position("p-sh-eng", "t-sh", "检测工程师"),
        Position("p-sh-qm", "t-sh", "质量主管"),
        Position("p-sh-clerk", "t-sh", "行政专员"),
        Position("p-sz-insp", "t-sz", "检验员"),
        Position("p-sz-hr", "t-sz", "人事专员"),
    )
    val accounts = mutableListOf<Account>()
    val employees = mutableListOf<Employee>()
    val messages = mutableListOf<Message>()
    val sessions = mutableListOf<Session>()
    val smsCodes = mutableMapOf<String, IssuedCode>()      // by phone
    val resetCodes = mutableMapOf<String, IssuedCode>()    // by account id

    init { seed() }

    private fun seed() {
        val created = isoTime(now() - 400L * 24 * 3600 * 1000)
        fun person(id: String, username: String, phone: String, name: String) =
            Account(id, username, DEFAULT_PASSWORD, phone, "$username@rennonex.example", name, created).also { accounts += it }
        val zhang = person("u-1001", "zhangwei", "13800138001", "张伟")
        val li = person("u-1002", "lina", "13800138002", "李娜")
        val wang = person("u-1003", "wangfang", "13800138003", "王芳")
        val chen = person("u-1004", "chenjie", "13800138004", "陈杰")
        fun employ(id: String, a: Account, tenantId: String, no: String, dept: String, pos: String, roles: List<String>) {
            employees += Employee(id, tenantId, a.id, no, a.realName, dept, pos, a.phone, a.email, roles)
        }
        employ("e-sh-001", zhang, "t-sh", "SH0001", "d-sh-lab", "p-sh-eng", listOf("employee", "tester"))
        employ("e-sh-002", li, "t-sh", "SH0002", "d-sh-qa", "p-sh-qm", listOf("employee", "manager"))
        employ("e-sh-003", wang, "t-sh", "SH0003", "d-sh-admin", "p-sh-clerk", listOf("employee"))
        employ("e-sz-001", wang, "t-sz", "SZ0001", "d-sz-hr", "p-sz-hr", listOf("employee", "hr"))
        employ("e-sz-002", chen, "t-sz", "SZ0002", "d-sz-insp", "p-sz-insp", listOf("employee", "inspector"))

        // category, title, content, hours ago, read
        val samples = listOf(
            listOf("task", "新的检测任务待接收", "委托单 WT-2026-0412 的水质检测任务已分派给你，请及时接收。", 1, false),
            listOf("approval", "请假申请已通过", "你提交的年假申请（3 天）已审批通过。", 5, false),
            listOf("notice", "实验室安全检查通知", "本周五下午进行实验室安全检查，请提前整理工位与试剂柜。", 26, true),
            listOf("system", "密码即将过期", "你的登录密码将于 7 天后过期，请及时修改。", 50, false),
            listOf("announcement", "年度质量体系内审安排", "年度内审将于下月第一周开展，各部门请准备相关记录。", 72, true),
            listOf("warning", "仪器校准即将到期", "气相色谱仪 GC-02 的校准有效期剩余 5 天，请安排送检。", 96, false),
        )
        var n = 1
        for (e in employees) {
            val tenant = tenants.first { it.id == e.tenantId }
            for (s in samples) {
                messages += Message(
                    "m-${n++}", e.accountId, e.tenantId, s[0] as String, s[1] as String,
                    "【${tenant.name}】${s[2]}", now() - (s[3] as Int) * 3600_000L, s[4] as Boolean,
                )
            }
        }
    }

    fun tenantsOf(a: Account): List<Tenant> =
        employees.filter { it.accountId == a.id }.map { e -> tenants.first { it.id == e.tenantId } }

    fun employeeOf(accountId: String, tenantId: String): Employee? =
        employees.firstOrNull { it.accountId == accountId && it.tenantId == tenantId }

    fun findAccount(usernameOrPhone: String): Account? =
        accounts.firstOrNull { it.username == usernameOrPhone || it.phone == usernameOrPhone }

    fun newCode(): IssuedCode = IssuedCode(Random.nextInt(100000, 1000000).toString(), now() + codeTtlMinutes * 60_000L)

    fun openSession(accountId: String, tenantId: String): Session {
        val s = Session(
            "at-" + UUID.randomUUID(), "rt-" + UUID.randomUUID(), accountId, tenantId,
            now() + accessTtlSeconds * 1000, now() + refreshTtlSeconds * 1000,
        )
        sessions += s
        return s
    }

    fun sessionByAccess(token: String?): Session? =
        sessions.firstOrNull { it.accessToken == token && it.accessExpiresAt > now() }

    fun sessionByRefresh(token: String?): Session? =
        sessions.firstOrNull { it.refreshToken == token && it.refreshExpiresAt > now() }

    fun isoTime(ms: Long): String =
        LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault()).format(ISO)

    companion object {
        const val DEFAULT_PASSWORD = "Zg@123456"
        private val ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
    }
}
