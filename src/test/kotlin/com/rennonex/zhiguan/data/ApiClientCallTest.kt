/*
 * Pins down how ApiClient.call turns each outcome of a request block into either data or an
 * ApiException: envelope codes, HTTP errors, network and parse failures, cancellation, and when a
 * 401 clears the session. No gateway is involved. Each block returns a ready ApiResponse or
 * throws, and SessionStore starts with token t1 so the tests can see whether it was cleared.
 */
package com.rennonex.zhiguan.data

import androidx.test.core.app.ApplicationProvider
import com.rennonex.zhiguan.data.remote.ApiClient
import com.rennonex.zhiguan.data.remote.ApiException
import com.rennonex.zhiguan.data.remote.ApiResponse
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.session.SessionStore
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response
import java.net.SocketTimeoutException

/**
 * Runs under Robolectric so that SessionStore can be initialised with a real application context.
 */
@RunWith(RobolectricTestRunner::class)
class ApiClientCallTest {
    @Before
    fun init() {
        SessionStore.init(ApplicationProvider.getApplicationContext())
        SessionStore.token = "t1"
    }

    /**
     * Runs the call, expecting it to throw, and returns the exception as an ApiException. A call
     * that succeeds yields null, and the cast then throws, failing the test. The label 查询 is what
     * appears in generated messages.
     */
    private fun fail(block: suspend () -> ApiResponse<Any>, sessionAware: Boolean = true): ApiException =
        runBlocking { runCatching { ApiClient.call("查询", sessionAware, block) }.exceptionOrNull() as ApiException }

    private fun http(status: Int, body: String) =
        HttpException(Response.error<Any>(status, body.toResponseBody("application/json".toMediaType())))

    @Test
    fun envelopeSuccessReturnsData() = runBlocking {
        assertEquals("ok", ApiClient.call("查询") { ApiResponse(0, null, "ok") })
        // A success envelope whose data is null comes back as Unit.
        assertEquals(Unit, ApiClient.call<Any>("查询") { ApiResponse(0, null, null) })
    }

    @Test
    fun envelopeCodesMapToKinds() {
        assertEquals(ApiException.Kind.Forbidden, fail({ ApiResponse(403, "无权限") }).kind)
        assertEquals(ApiException.Kind.NotFound, fail({ ApiResponse(404, "") }).kind)
        val business = fail({ ApiResponse(10001, "余额不足") })
        assertEquals(ApiException.Kind.Business, business.kind)
        assertEquals("余额不足", business.displayMessage())
        assertEquals(10001, business.code)
        // A blank message falls back to text built from the label and the code, here 查询 and 500.
        assertEquals("查询 失败（code=500）", fail({ ApiResponse(500, " ") }).message)
        // None of these codes touches the stored session.
        assertEquals("t1", SessionStore.token)
    }

    @Test
    fun envelope401ClearsSessionOnlyWhenSessionAware() {
        // A call that is not session-aware maps 401 to Unauthorized but keeps token t1, while the
        // default session-aware call clears it.
        assertEquals(ApiException.Kind.Unauthorized, fail({ ApiResponse(401, "过期") }, sessionAware = false).kind)
        assertEquals("t1", SessionStore.token)
        fail({ ApiResponse(401, "过期") })
        assertNull(SessionStore.token)
    }

    @Test
    fun httpAndNetworkErrorsMapToKinds() {
        // An HTTP 500 is classed as Network, but the code and message from its JSON body are kept,
        // and the HTTP status is kept separately.
        val withBody = fail({ throw http(500, """{"code":50001,"message":"服务维护中"}""") })
        assertEquals(ApiException.Kind.Network, withBody.kind)
        assertEquals("服务维护中", withBody.message)
        assertEquals(50001, withBody.code)
        assertEquals(500, withBody.httpStatus)
        // A 403 whose body is not JSON gets a message built from the label and the status.
        val forbidden = fail({ throw http(403, "not json") })
        assertEquals(ApiException.Kind.Forbidden, forbidden.kind)
        assertEquals("查询：无访问权限（403）", forbidden.message)
        val timeout = fail({ throw SocketTimeoutException() })
        assertEquals(ApiException.Kind.Network, timeout.kind)
        assertEquals("网络超时，请稍后重试", timeout.message)
        // Any other exception from the block, such as an IllegalStateException from bad JSON, maps
        // to Parse.
        assertEquals(ApiException.Kind.Parse, fail({ throw IllegalStateException("bad json") }).kind)
        // A screen closed mid-request cancels the call: that is passed on, not a parse failure.
        val closed = runBlocking { runCatching { ApiClient.call<Any>("查询") { throw CancellationException("closed") } }.exceptionOrNull() }
        assertTrue(closed is CancellationException)
    }
}
