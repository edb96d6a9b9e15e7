// Stand-in for the company's gateway, for local runs and tests: a plain HTTP server on 127.0.0.1
// that answers the app's auth, profile and message endpoints from StubState, with the same
// {code, message, data} envelope (code 0 = success), bearer tokens and HTTP 401 for a missing or
// expired token. Start in-process with StubGateway().start(), or run main() on its own.
package com.rennonex.zhiguan.stub

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** A business error: answered (as HTTP 200 unless [http] says otherwise) with a non-zero envelope code. */
class Fail(val code: Int, message: String, val data: Any? = null, val http: Int = 200) : Exception(message)

/** No valid token: answered as HTTP 401. */
class Unauthorized(message: String = "登录已过期，请重新登录") : Exception(message)

/** A route result sent as it is, without the envelope (a file, or JSON the app reads bare). */
class RawBody(val contentType: String, val bytes: ByteArray)

class StubGateway(state: StubState = StubState()) {
    /** All data the stub serves; [reset] replaces it with a freshly seeded one. */
    @Volatile var state: StubState = state
        private set
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null
    private val gson = GsonBuilder().serializeNulls().create()

    val baseUrl: String get() = "http://127.0.0.1:${server!!.address.port}/"

    fun start(port: Int = 0): StubGateway {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        pool = Executors.newCachedThreadPool { r -> Thread(r, "stub-gateway").apply { isDaemon = true } }
        s.executor = pool
        s.createContext("/") { ex -> handle(ex) }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
    }

    /** Drops everything written since the start (accounts, sessions, read marks, codes) and seeds again. */
    fun reset() { state = StubState() }

    /** Makes one access token invalid now (its refresh token stays valid). */
    fun expireAccessToken(token: String) = synchronized(state) {
        state.sessions.filter { it.accessToken == token }.forEach { it.accessExpiresAt = 0 }
    }

    /** Makes every issued access token invalid now, so the app's next call has to refresh. */
    fun expireAllAccessTokens() = synchronized(state) { state.sessions.forEach { it.accessExpiresAt = 0 } }

    /** Moves the stub's clock forward (expires verification codes and tokens as real time would). */
    fun advanceClock(millis: Long) { state.clockOffsetMs += millis }

    /** One request as a route sees it: query, JSON body, the path's groups, the caller's session and the state. */
    class Call(
        val query: Map<String, String>, val body: JsonObject, val params: List<String>, val session: Session?, val state: StubState,
        /** The request body as sent, and its Content-Type: a multipart upload reaches its route here (its [body] is empty). */
        val raw: ByteArray = ByteArray(0), val contentType: String? = null,
    ) {
        fun str(name: String, trim: Boolean = true): String? {
            val v = body.get(name)?.takeIf { it.isJsonPrimitive }?.asString ?: return null
            return (if (trim) v.trim() else v).takeIf { it.isNotBlank() }
        }
        val me: Session get() = session!!
    }

    class Route(val method: String, val path: Regex, val auth: Boolean, val run: (Call) -> Any?)

    private val routes = listOf(
        Route("POST", Regex("api/auth/login"), false, ::login),
        Route("POST", Regex("api/auth/sms/code"), false, ::sendSmsCode),
        Route("POST", Regex("api/auth/login/sms"), false, ::smsLogin),
        Route("POST", Regex("api/auth/password/forgot"), false, ::forgotPassword),
        Route("POST", Regex("api/auth/password/reset"), false, ::resetPassword),
        Route("POST", Regex("api/auth/refresh"), false, ::refresh),
        Route("POST", Regex("api/auth/logout"), true, ::logout),
        Route("GET", Regex("api/auth/me"), true, ::me),
        Route("POST", Regex("api/auth/users/([^/]+)/change-password"), true, ::changePassword),
        Route("GET", Regex("api/zhiguan/employees/me"), true) { c -> lite(myEmployee(c)) },
        Route("PUT", Regex("api/zhiguan/employees/me/contact"), true, ::updateContact),
        Route("GET", Regex("api/message/unread/count"), true) { c -> mapOf("count" to myMessages(c).count { !it.read }) },
        Route("GET", Regex("api/message/inbox"), true, ::inbox),
        Route("GET", Regex("api/message/inbox/([^/]+)"), true) { c -> message(findMessage(c, c.params[0])) },
        Route("POST", Regex("api/message/unread/mark-read"), true, ::markRead),
    ) + featureRoutes()

    private fun handle(ex: HttpExchange) {
        val (status, envelope) = try {
            synchronized(state) { 200 to dispatch(ex) }
        } catch (e: Unauthorized) {
            401 to envelope(401, e.message, null)
        } catch (e: Fail) {
            e.http to envelope(e.code, e.message, e.data)
        } catch (e: Exception) {
            500 to envelope(500, "服务异常：${e.message}", null)
        }
        val raw = envelope["data"] as? RawBody
        val bytes = raw?.bytes ?: gson.toJson(envelope).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", raw?.contentType ?: "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun dispatch(ex: HttpExchange): Map<String, Any?> {
        val path = ex.requestURI.path.trimStart('/')
        var match: Pair<Route, List<String>>? = null
        for (r in routes) {
            val m = r.path.matchEntire(path) ?: continue
            if (r.method == ex.requestMethod) { match = r to m.groupValues.drop(1); break }
        }
        val (route, params) = match ?: throw Fail(404, "接口不存在：${ex.requestMethod} /$path", http = 404)
        val session = if (route.auth) {
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            state.sessionByAccess(token) ?: throw Unauthorized()
        } else null
        val raw = ex.requestBody.use { it.readBytes() }
        val text = raw.toString(Charsets.UTF_8)
        val contentType = ex.requestHeaders.getFirst("Content-Type")
        val multipart = contentType?.startsWith("multipart/") == true
        val body = if (text.isBlank() || multipart) JsonObject() else runCatching { JsonParser.parseString(text).asJsonObject }
            .getOrElse { throw Fail(40000, "请求格式错误") }
        return envelope(0, "操作成功", route.run(Call(query(ex.requestURI.rawQuery), body, params, session, state, raw, contentType)))
    }

    /** A null data is left out, as a gateway does, rather than sent as JSON null. */
    private fun envelope(code: Int, message: String?, data: Any?) =
        if (data == null) mapOf("code" to code, "message" to message) else mapOf("code" to code, "message" to message, "data" to data)

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.contains('=') }
        .associate { p -> p.substringBefore('=').decode() to p.substringAfter('=').decode() }

    private fun String.decode() = URLDecoder.decode(this, "UTF-8")

    // ---------------- auth ----------------

    private fun login(c: Call): Any {
        val username = c.str("username")
        val password = c.str("password", trim = false)
        if (username == null || password == null) throw Fail(40001, "请输入账号和密码")
        val account = state.findAccount(username)
        if (account == null || account.password != password) throw Fail(21001, "账号或密码错误")
        return loginData(account, pickTenant(account, c.str("tenantId"), null), newLogin = true)
    }

    private fun sendSmsCode(c: Call): Any {
        val phone = checkedPhone(c.str("phone"))
        val account = state.findAccount(phone)?.takeIf { it.phone == phone } ?: throw Fail(21010, "该手机号未注册")
        c.str("tenantId")?.let { pickTenant(account, it, null) }
        val code = state.newCode()
        state.smsCodes[phone] = code
        return mapOf("sent" to true, "expireMinutes" to state.codeTtlMinutes, "devCode" to code.code)
    }

    private fun smsLogin(c: Call): Any {
        val phone = c.str("phone")
        val code = c.str("code")
        if (phone == null || code == null) throw Fail(40001, "请输入手机号和验证码")
        checkCode(state.smsCodes, phone, code)
        val account = state.findAccount(phone) ?: throw Fail(21010, "该手机号未注册")
        // A tenant choice keeps the code, so the retry with a tenant can use it.
        val tenant = pickTenant(account, c.str("tenantId"), c.str("tenantCode"))
        state.smsCodes.remove(phone)
        return loginData(account, tenant, newLogin = true)
    }

    private fun forgotPassword(c: Call): Any {
        val name = c.str("account") ?: throw Fail(40001, "请输入账号或手机号")
        val account = state.findAccount(name) ?: throw Fail(21010, "账号不存在")
        val code = state.newCode()
        state.resetCodes[account.id] = code
        return mapOf("maskedPhone" to account.phone.take(3) + "****" + account.phone.takeLast(4), "devCode" to code.code)
    }

    private fun resetPassword(c: Call): Any {
        val name = c.str("account")
        val code = c.str("code")
        val newPassword = c.str("newPassword", trim = false)
        val confirm = c.str("confirmPassword", trim = false)
        if (name == null || code == null || newPassword == null || confirm == null) throw Fail(40001, "请填写账号、验证码和新密码")
        val account = state.findAccount(name) ?: throw Fail(21010, "账号不存在")
        checkCode(state.resetCodes, account.id, code)
        if (newPassword != confirm) throw Fail(21006, "两次输入的密码不一致")
        checkNewPassword(newPassword)
        account.password = newPassword
        state.resetCodes.remove(account.id)
        state.sessions.removeAll { it.accountId == account.id }
        return mapOf("mustRelogin" to true)
    }

    private fun refresh(c: Call): Any {
        val old = state.sessionByRefresh(c.str("refreshToken")) ?: throw Unauthorized("刷新令牌无效，请重新登录")
        state.sessions.remove(old)
        return loginData(state.accounts.first { it.id == old.accountId }, state.tenants.first { it.id == old.tenantId }, newLogin = false)
    }

    private fun logout(c: Call): Any? {
        state.sessions.remove(c.me)
        return null
    }

    private fun me(c: Call): Any {
        val a = account(c)
        val e = state.employeeOf(a.id, c.me.tenantId)
        val dept = state.departments.firstOrNull { it.id == e?.departmentId }
        val pos = state.positions.firstOrNull { it.id == e?.positionId }
        return mapOf(
            "id" to a.id, "tenantId" to c.me.tenantId, "tenantName" to state.tenants.first { it.id == c.me.tenantId }.name,
            "username" to a.username, "realName" to a.realName, "displayName" to a.realName,
            "email" to a.email, "phone" to a.phone, "avatarUrl" to null, "status" to "active",
            "departmentId" to dept?.id, "departmentName" to dept?.name, "positionId" to pos?.id, "positionName" to pos?.name,
            "roles" to e?.roles.orEmpty(), "permissions" to emptyList<String>(), "businessLines" to emptyList<String>(),
            "lastLoginAt" to a.lastLoginAt, "createdAt" to a.createdAt,
        )
    }

    private fun changePassword(c: Call): Any? {
        val a = account(c)
        if (c.params[0] != a.id) throw Fail(403, "无权修改其他账号的密码")
        val old = c.str("oldPassword", trim = false)
        val new = c.str("newPassword", trim = false)
        if (old == null || new == null) throw Fail(40001, "请输入原密码和新密码")
        if (old != a.password) throw Fail(21005, "原密码错误")
        if (new == old) throw Fail(21007, "新密码不能与原密码相同")
        checkNewPassword(new)
        a.password = new
        // Other devices signed in to this account have to log in again.
        state.sessions.removeAll { it.accountId == a.id && it !== c.me }
        return null
    }

    private fun pickTenant(a: Account, tenantId: String?, tenantCode: String?): Tenant {
        val mine = state.tenantsOf(a)
        if (tenantId != null || tenantCode != null) {
            return mine.firstOrNull { (tenantId == null || it.id == tenantId) && (tenantCode == null || it.code == tenantCode) }
                ?: throw Fail(21044, "该账号不属于所选租户")
        }
        if (mine.isEmpty()) throw Fail(21045, "该账号未加入任何租户")
        if (mine.size > 1) throw Fail(
            21043, "该账号存在于多个租户，请选择租户后登录",
            mapOf("tenants" to mine.map { mapOf("tenantId" to it.id, "tenantCode" to it.code, "name" to it.name) }),
        )
        return mine[0]
    }

    private fun loginData(a: Account, t: Tenant, newLogin: Boolean): Any {
        val s = state.openSession(a.id, t.id)
        if (newLogin) a.lastLoginAt = state.isoTime(state.now())
        return mapOf(
            "accessToken" to s.accessToken, "refreshToken" to s.refreshToken, "tokenType" to "Bearer",
            "expiresIn" to state.accessTtlSeconds, "mfaRequired" to false, "tenants" to null,
            "user" to mapOf("id" to a.id, "username" to a.username, "realName" to a.realName, "displayName" to a.realName),
        )
    }

    private fun checkCode(codes: MutableMap<String, IssuedCode>, key: String, given: String) {
        val issued = codes[key] ?: throw Fail(21002, "请先获取验证码")
        if (issued.expiresAt <= state.now()) {
            codes.remove(key)
            throw Fail(21003, "验证码已过期，请重新获取")
        }
        if (issued.code != given) throw Fail(21002, "验证码错误")
    }

    private fun checkNewPassword(p: String) {
        if (p.length < 8 || p.none { it.isLetter() } || p.none { it.isDigit() }) {
            throw Fail(21008, "新密码至少 8 位，且需同时包含字母和数字")
        }
    }

    private fun checkedPhone(phone: String?): String {
        if (phone == null) throw Fail(40001, "请输入手机号")
        if (!PHONE.matches(phone)) throw Fail(40002, "手机号格式不正确")
        return phone
    }

    private fun account(c: Call): Account = state.accounts.first { it.id == c.me.accountId }

    // ---------------- employee ----------------

    private fun myEmployee(c: Call): Employee =
        state.employeeOf(c.me.accountId, c.me.tenantId) ?: throw Fail(404, "当前账号未关联员工档案，请联系管理员")

    private fun lite(e: Employee) = mapOf(
        "id" to e.id, "employeeNo" to e.employeeNo, "name" to e.name,
        "orgName" to state.departments.first { it.id == e.departmentId }.name,
        "positionName" to state.positions.first { it.id == e.positionId }.name,
        "phone" to e.phone, "email" to e.email,
    )

    private fun updateContact(c: Call): Any {
        val e = myEmployee(c)
        val phone = checkedPhone(c.str("phone"))
        val email = c.str("email") ?: c.str("workEmail")
        if (email != null && !EMAIL.matches(email)) throw Fail(40002, "邮箱格式不正确")
        c.str("name")?.let { e.name = it }
        e.phone = phone
        e.email = email
        return lite(e)
    }

    // ---------------- messages ----------------

    private fun myMessages(c: Call) = state.messages.filter { it.accountId == c.me.accountId && it.tenantId == c.me.tenantId }

    private fun findMessage(c: Call, id: String) = myMessages(c).firstOrNull { it.id == id } ?: throw Fail(404, "消息不存在或已删除")

    private fun message(m: Message) = mapOf(
        "id" to m.id, "title" to m.title, "content" to m.content, "readFlag" to if (m.read) "read" else "unread",
        "category" to m.category, "createdAt" to state.isoTime(m.createdAt),
    )

    private fun inbox(c: Call): Any {
        val page = c.query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val size = c.query["size"]?.toIntOrNull()?.coerceIn(1, 100) ?: 20
        val category = c.query["category"]?.takeIf { it.isNotBlank() }
        val readFlag = c.query["readFlag"]?.takeIf { it.isNotBlank() }
        val keyword = c.query["keyword"]?.trim()?.takeIf { it.isNotBlank() }
        val rows = myMessages(c)
            .filter { category == null || it.category == category }
            .filter { readFlag == null || (readFlag == "read") == it.read }
            .filter { keyword == null || it.title.contains(keyword) || it.content.contains(keyword) }
            .sortedByDescending { it.createdAt }
        return mapOf(
            "list" to rows.drop((page - 1) * size).take(size).map(::message),
            "total" to rows.size, "page" to page, "size" to size,
        )
    }

    /** Marks the listed ids read; an empty or missing id list marks all of the user's messages. */
    private fun markRead(c: Call): Any? {
        val ids = c.body.get("ids")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }.orEmpty()
        val targets = if (ids.isEmpty()) myMessages(c) else ids.distinct().map { findMessage(c, it) }
        targets.forEach { it.read = true }
        return null
    }

    companion object {
        private val PHONE = Regex("1\\d{10}")
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
    }
}

/** Runs the stub on its own: `StubGatewayKt [port]` (port 0 or none = a free port). */
fun main(args: Array<String>) {
    val gateway = StubGateway().start(args.firstOrNull()?.toIntOrNull() ?: 0)
    Runtime.getRuntime().addShutdownHook(Thread { gateway.stop() })
    println("Stub gateway listening on ${gateway.baseUrl}")
    Thread.currentThread().join()
}
