/*
 * Calls the app's Repos directly, with no UI, against the shared stub gateway. setUp reseeds the
 * stub and clears SessionStore, so every test starts logged out. Tests log in seeded accounts with
 * the stub's default password and check what the repository returns and what it leaves in
 * SessionStore. Stub controls that expire tokens or advance the clock are used to reach the expiry
 * paths.
 */
package com.rennonex.zhiguan.data

import androidx.test.core.app.ApplicationProvider
import com.rennonex.zhiguan.StubForApp
import com.rennonex.zhiguan.data.remote.ApiException
import com.rennonex.zhiguan.data.remote.TenantRequiredException
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.data.session.SessionStore
import com.rennonex.zhiguan.stub.StubState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Login, profile and messages through the app's Repos against the stub gateway. */
@RunWith(RobolectricTestRunner::class)
class AuthAndMessagesOnStubTest {

    /**
     * A getter, so the lazily started gateway is created at first use by a test.
     */
    private val gateway get() = StubForApp.gateway
    private val PW = StubState.DEFAULT_PASSWORD

    @Before
    fun setUp() {
        gateway.reset()
        SessionStore.init(ApplicationProvider.getApplicationContext())
        SessionStore.clear()
    }

    /**
     * Returns the throwable if it is an E and rethrows any other kind. If nothing is thrown the
     * test fails, and the trailing throw exists only to satisfy the return type.
     */
    private inline fun <reified E : Throwable> thrown(block: () -> Unit): E {
        try { block() } catch (e: Throwable) { if (e is E) return e; throw e }
        fail("expected ${E::class.simpleName}"); throw IllegalStateException()
    }

    @Test
    fun loginMeUnreadCountAndMarkRead() = runBlocking {
        Repos.Auth.login("zhangwei", PW)
        val me = Repos.Auth.me()
        assertEquals("张伟", me.realName)
        assertEquals("检测部", me.departmentName)
        assertEquals("t-sh", SessionStore.tenantId)

        val unread = Repos.Message.unreadCount()
        assertTrue(unread > 0)
        val page = Repos.Message.inbox(1, 20, null, "unread")
        // Filtering on unread gives a total equal to the unread count.
        assertEquals(unread, page.total)
        val first = page.items.first()
        // Marking one message read lowers the count by exactly one, and its detail then reports it
        // as read.
        Repos.Message.markRead(listOf(first.id!!))
        assertEquals(unread - 1, Repos.Message.unreadCount())
        assertTrue(Repos.Message.detail(first.id!!).isRead)
    }

    @Test
    fun accountInTwoTenantsChoosesTenant() = runBlocking {
        // For a two-tenant account, login throws with the tenant list and stores no token; logging
        // in again with a chosen tenant id completes the login.
        val e = thrown<TenantRequiredException> { Repos.Auth.login("wangfang", PW) }
        assertEquals(listOf("t-sh", "t-sz"), e.tenants.map { it.tenantId })
        assertNull(SessionStore.token)

        Repos.Auth.login("wangfang", PW, e.tenants[1].tenantId)
        val me = Repos.Auth.me()
        assertEquals("t-sz", me.tenantId)
        assertEquals("人事专员", me.positionName)
    }

    @Test
    fun wrongPasswordShowsServerMessage() = runBlocking {
        val e = thrown<ApiException> { Repos.Auth.login("zhangwei", "wrong-pass1") }
        assertEquals("账号或密码错误", e.message)
        assertEquals(ApiException.Kind.Business, e.kind)
    }

    @Test
    fun expiredAccessTokenIsRefreshed() = runBlocking {
        Repos.Auth.login("lina", PW)
        val oldAccess = SessionStore.token!!
        val oldRefresh = SessionStore.refreshToken!!
        // Only access tokens expire, so the next call must refresh using the refresh token. The
        // refresh replaces both tokens, and the stub no longer knows the old refresh token.
        gateway.expireAllAccessTokens()

        assertEquals("李娜", Repos.Auth.me().realName)
        assertNotEquals(oldAccess, SessionStore.token)
        assertNotEquals(oldRefresh, SessionStore.refreshToken)
        assertNull(gateway.state.sessionByRefresh(oldRefresh))
    }

    @Test
    fun logoutRevokesTokens() = runBlocking {
        Repos.Auth.login("chenjie", PW)
        val oldAccess = SessionStore.token
        val oldRefresh = SessionStore.refreshToken
        Repos.Auth.logout()
        assertNull(SessionStore.token)

        // Putting the revoked tokens back shows that the stub refuses them, and since the refresh
        // fails as well, the result is Unauthorized.
        SessionStore.token = oldAccess
        SessionStore.refreshToken = oldRefresh
        val e = thrown<ApiException> { Repos.Auth.me() }
        assertEquals(ApiException.Kind.Unauthorized, e.kind)
    }

    @Test
    fun smsLoginWithIssuedCode() = runBlocking {
        val sent = Repos.Auth.sendSmsCode("13800138001")
        // A wrong code is refused without using up the issued one, which then logs in; a second
        // use finds no pending code.
        val e = thrown<ApiException> { Repos.Auth.smsLogin("13800138001", "000000") }
        assertEquals("验证码错误", e.message)

        Repos.Auth.smsLogin("13800138001", sent.devCode!!)
        assertEquals("zhangwei", Repos.Auth.me().username)
        val again = thrown<ApiException> { Repos.Auth.smsLogin("13800138001", sent.devCode!!) }
        assertEquals("请先获取验证码", again.message)
    }

    @Test
    fun expiredSmsCodeIsRejected() = runBlocking {
        val sent = Repos.Auth.sendSmsCode("13800138002")
        // Moves the stub clock one minute past the code's lifetime; for a 5-minute code that is 6
        // minutes, so the code has expired.
        gateway.advanceClock((sent.expireMinutes!! + 1) * 60_000L)
        val e = thrown<ApiException> { Repos.Auth.smsLogin("13800138002", sent.devCode!!) }
        assertEquals("验证码已过期，请重新获取", e.message)
    }

    @Test
    fun contactUpdateIsReadBack() = runBlocking {
        Repos.Auth.login("zhangwei", PW)
        // Writes phone and email through the repository; employeeProfile then reads them back from
        // the stub.
        Repos.updateMyContact("13911112222", "zw@lab.example")
        val lite = Repos.employeeProfile()
        assertEquals("13911112222", lite.phone)
        assertEquals("zw@lab.example", lite.email)
    }
}
