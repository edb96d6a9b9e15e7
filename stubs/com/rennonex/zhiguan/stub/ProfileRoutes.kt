// Stand-in for the company's gateway (see StubGateway.kt): the profile and settings endpoints that
// the core stub does not answer. It keeps QR-login scenes (a desktop login page creates one and
// shows its QR code and a 4-digit number; the phone scans it, then confirms with that number),
// the published app version (updates/latest.json, read bare, and the package it names), and the
// feedback and customer-service tickets users submit.
package com.rennonex.zhiguan.stub

import kotlin.random.Random

internal class QrScene(
    val id: String,
    val number: String,
    val expiresAt: Long,
    var status: String,          // pending -> scanned -> confirmed
    var scannedBy: String? = null,
    var confirmedAt: Long? = null,
)

internal class Ticket(
    val id: String,
    val accountId: String,
    val category: String,
    val content: String,
    val contact: String?,
    val attachments: List<String>,
    val appVersion: String?,
    val createdAt: String,
)

internal class ProfileData(private val state: StubState) {
    val scenes = mutableListOf<QrScene>()
    val tickets = mutableListOf<Ticket>()
    var nextTicket = 1

    /** The version the gateway offers; the seeded one is the app's own, so there is nothing newer. */
    var versionName = "2.1.24"
    var changelog = ""
    var force = false
    var apkUrl = ""
    /** The package served at the published apkUrl. */
    var apk: ByteArray = ByteArray(0)

    /** A desktop login page opening: a new scene valid for [ttlSeconds]. */
    fun newScene(ttlSeconds: Long = 60): QrScene {
        val id = (1..32).map { "0123456789abcdef"[Random.nextInt(16)] }.joinToString("")
        val number = Random.nextInt(1000, 10000).toString()
        return QrScene(id, number, state.now() + ttlSeconds * 1000, "pending").also { scenes += it }
    }

    /** Publishes [version]; its package is served under [baseUrl] (the gateway's own address). */
    fun publish(version: String, baseUrl: String, log: String = "修复已知问题，提升稳定性", forced: Boolean = false, size: Int = 256 * 1024) {
        versionName = version
        changelog = log
        force = forced
        apkUrl = "${baseUrl}updates/app-$version.apk"
        apk = ByteArray(size) { (it % 251).toByte() }
    }
}

internal val StubState.profile: ProfileData get() = data { ProfileData(it) }

internal fun profileRoutes(): List<StubGateway.Route> = listOf(
    // The desktop side: open a scene, then poll it.
    StubGateway.Route("POST", Regex("api/auth/qrlogin/scenes"), false) { c -> sceneJson(c, c.state.profile.newScene()) },
    StubGateway.Route("GET", Regex("api/auth/qrlogin/([0-9a-f]{32})"), false) { c -> sceneJson(c, scene(c, c.params[0])) },
    // The phone side.
    StubGateway.Route("POST", Regex("api/auth/qrlogin/([^/]+)/scan"), true) { c -> scan(c, c.params[0]) },
    StubGateway.Route("POST", Regex("api/auth/qrlogin/([^/]+)/confirm"), true) { c -> confirm(c, c.params[0]) },
    StubGateway.Route("GET", Regex("updates/latest.json"), false) { c ->
        val p = c.state.profile
        val json = com.google.gson.Gson().toJson(
            mapOf("versionName" to p.versionName, "apkUrl" to p.apkUrl, "changelog" to p.changelog, "force" to p.force),
        )
        RawBody("application/json; charset=utf-8", json.toByteArray(Charsets.UTF_8))
    },
    StubGateway.Route("GET", Regex("updates/app-([0-9.]+)\\.apk"), false) { c ->
        val p = c.state.profile
        if (c.params[0] != p.versionName || p.apk.isEmpty()) throw Fail(404, "安装包不存在", http = 404)
        RawBody("application/vnd.android.package-archive", p.apk)
    },
    StubGateway.Route("POST", Regex("api/message/feedback"), true, ::submitTicket),
)

private fun scene(c: StubGateway.Call, id: String): QrScene =
    c.state.profile.scenes.firstOrNull { it.id == id.lowercase() } ?: throw Fail(21030, "二维码无效，请刷新电脑端二维码后重新扫描")

private fun sceneJson(c: StubGateway.Call, s: QrScene) = mapOf(
    "sceneId" to s.id, "number" to s.number,
    "status" to if (s.status != "confirmed" && s.expiresAt <= c.state.now()) "expired" else s.status,
    "qrContent" to "https://pc.rennonex.example/login/qr?sceneId=${s.id}",
    "expiresAt" to c.state.isoTime(s.expiresAt),
)

/** The scene must exist, be unexpired and not taken by another account or already used. */
private fun openScene(c: StubGateway.Call, id: String): QrScene {
    val s = scene(c, id)
    if (s.status == "confirmed") throw Fail(21032, "该二维码已完成登录，请在电脑端重新获取")
    if (s.expiresAt <= c.state.now()) throw Fail(21031, "二维码已过期，请刷新电脑端二维码后重新扫描")
    if (s.scannedBy != null && s.scannedBy != c.me.accountId) throw Fail(21033, "该二维码已被其他账号扫描")
    return s
}

private fun scan(c: StubGateway.Call, id: String): Any {
    val s = openScene(c, id)
    s.status = "scanned"
    s.scannedBy = c.me.accountId
    return mapOf("sceneId" to s.id, "status" to s.status)
}

private fun confirm(c: StubGateway.Call, id: String): Any {
    val s = openScene(c, id)
    if (s.status != "scanned") throw Fail(21035, "请先扫描电脑端二维码")
    val number = c.str("antiPhishingNumber") ?: throw Fail(40001, "请输入电脑端显示的 4 位数字")
    if (number != s.number) throw Fail(21034, "数字不正确，请核对电脑端显示的 4 位数字")
    s.status = "confirmed"
    s.confirmedAt = c.state.now()
    return mapOf("sceneId" to s.id, "status" to s.status)
}

private fun submitTicket(c: StubGateway.Call): Any {
    val category = c.str("category") ?: throw Fail(40001, "请选择问题分类")
    val content = c.str("content") ?: ""
    if (content.length < 5) throw Fail(40001, "请至少填写 5 个字的问题描述")
    if (content.length > 500) throw Fail(40002, "描述不能超过 500 字")
    val attachments = c.body.get("attachments")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }.orEmpty()
    if (attachments.size > 6) throw Fail(40002, "附件最多 6 个")
    val p = c.state.profile
    val t = Ticket(
        "fb-${p.nextTicket++}", c.me.accountId, category, content, c.str("contact"), attachments,
        c.str("appVersion"), c.state.isoTime(c.state.now()),
    )
    p.tickets += t
    return mapOf("id" to t.id, "status" to "submitted", "createdAt" to t.createdAt)
}
