package com.rennonex.zhiguan.data.remote

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.rennonex.zhiguan.data.session.SessionStore
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Network layer entry point. Wires OkHttp (timeouts, auth, session renewal and primary/backup
 * failover interceptors) into Retrofit and exposes a configured [ApiService] instance.
 */
object ApiClient {

    /** JSON parser: lenient parsing, ignore unknown fields, keep null fields meaningful. */
    private val gson: Gson = GsonBuilder()
        .setLenient()
        .serializeNulls()
        .create()

    /** Gateway base URL, normalized to end with a slash. */
    private val baseUrl: String by lazy {
        // Retrofit rejects a base URL whose path does not end in "/", and refreshSession appends
        // "api/auth/refresh" directly to this string, so the slash is required.
        val raw = System.getProperty("zhiguan.gateway", "https://gateway.example").trim()
        if (raw.endsWith("/")) raw else "$raw/"
    }

    /**
     * Null when the configured value is blank or unparsable; every failover branch and the backup
     * refresh attempt are then skipped.
     */
    private val fallbackUrl: HttpUrl? by lazy {
        System.getProperty("zhiguan.gatewayFallback", "https://gateway.example")
            .trim()
            .takeIf(String::isNotBlank)
            ?.let { if (it.endsWith("/")) it else "$it/" }
            ?.toHttpUrlOrNull()
    }

    /** Sticky failover: once the master is down, all subsequent calls go straight to the backup for this process (avoids a master round-trip per request). */
    @Volatile
    private var usingFallback = false

    /** Connection-level/gateway-level codes that trigger master/slave failover (distinct from HTTP 200 + business error). */
    private val GATEWAY_DOWN_CODES = setOf(502, 503, 504)

    /** Rewrite the entire host (scheme + host + port) to the backup base, keeping the path and query string unchanged. */
    private fun rewriteTo(request: Request, base: HttpUrl): Request = request.newBuilder()
        .url(
            base.newBuilder()
                .encodedPath(request.url.encodedPath)
                .encodedQuery(request.url.encodedQuery)
                .build(),
        )
        .build()

    /** Network-level failover: master IO exception / gateway 502-504 → fall back to the backup; if the backup succeeds, subsequent requests go straight there. No fallbackUrl → preserve original throw/response behavior. */
    private val failoverInterceptor = Interceptor { chain ->
        val req = chain.request()
        // Read once so the sticky check and both failover branches use the same backup value.
        val backup = fallbackUrl
        if (usingFallback && backup != null) {
            return@Interceptor chain.proceed(rewriteTo(req, backup))
        }
        val primary = try {
            chain.proceed(req)
        } catch (e: IOException) {
            // Without a backup, the network error reaches call() unchanged and is mapped to
            // Kind.Network there.
            if (backup == null) throw e
            val resp = chain.proceed(rewriteTo(req, backup))
            // Set only after the backup call returns without throwing; if the backup also throws,
            // the flag stays false and the next request tries the primary again.
            usingFallback = true
            return@Interceptor resp
        }
        if (backup != null && primary.code in GATEWAY_DOWN_CODES) {
            // Closed before the second proceed so the primary's connection and body are released.
            primary.close()
            val resp = chain.proceed(rewriteTo(req, backup))
            // Set whatever status the backup returns, including another 5xx.
            usingFallback = true
            return@Interceptor resp
        }
        primary
    }

    /** Base URL currently in use: the backup once failover has happened, otherwise the primary. */
    val gateway: String get() = if (usingFallback) (fallbackUrl?.toString() ?: baseUrl) else baseUrl

    /** Unified headers: Accept + 员工端标识 + optional Authorization Bearer. */
    private val authInterceptor = Interceptor { chain ->
        val builder = chain.request().newBuilder()
            .header("Accept", "application/json")
            .header("User-Agent", "ExampleEmployee/2.1.24 (Android)")
        // A null or blank token sends no Authorization header, so sessionInterceptor passes a 401
        // through untouched.
        val token = SessionStore.token?.takeIf { it.isNotBlank() }
        if (token != null) builder.header("Authorization", "Bearer $token")
        chain.proceed(builder.build())
    }

    /** Refresh-token exchange uses a plain client without the auth chain, to avoid refresh re-triggering itself. */
    private val refreshClient: OkHttpClient by lazy {
        // No interceptors, so a 401 from the refresh endpoint cannot re-enter sessionInterceptor
        // or trigger failover.
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Serializes refreshes across all OkHttp threads; see refreshSession.
     */
    private val refreshLock = Any()

    /**
     * Token renewal: on 401 for a request that carried a bearer token → call [refreshSession]
     * (serialized on [refreshLock], double-checking whether another in-flight request already refreshed
     * successfully to avoid duplicate refreshes) → on success, immediately replay the original request with the new Authorization header;
     * on failure → call [SessionStore.clear] + emit [AuthEvents.expired] and replay the original request.
     * Requests without a token pass their 401 through unchanged.
     */
    private val sessionInterceptor = Interceptor { chain ->
        val request = chain.request()
        // Captured before proceeding; refreshSession compares it with the stored token to tell
        // whether another request has already refreshed.
        val sentToken = request.header("Authorization")?.removePrefix("Bearer ")
        val response = chain.proceed(request)
        if (response.code != 401) return@Interceptor response

        if (sentToken.isNullOrBlank()) {
            return@Interceptor response
        }
        // The 401 body is discarded because the caller receives the replayed response instead.
        response.close()
        if (!refreshSession(sentToken)) {
            SessionStore.clear()
            AuthEvents.expired.tryEmit(Unit)
            // Replay the original request so the caller still gets a response to map.
            return@Interceptor chain.proceed(request)
        }
        // Reads the token that refreshSession just stored, or the one stored by a concurrent
        // refresh.
        val retried = request.newBuilder()
            .header("Authorization", "Bearer ${SessionStore.token}")
            .build()
        chain.proceed(retried)
    }

    private val client: OkHttpClient by lazy {
        // Each failover attempt passes through auth and session again, so a backup request also
        // gets headers and 401 renewal.
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            // Order matters: failover outermost (routes the entire request to master/slave), then auth (header),
            // then session (401 → refresh → replay).
            .addInterceptor(failoverInterceptor)
            .addInterceptor(authInterceptor)
            .addInterceptor(sessionInterceptor)
            .build()
    }

    /**
     * The service is built once against the primary URL; failoverInterceptor rewrites the host per
     * request.
     */
    val api: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(ApiService::class.java)
    }

    /**
     * Call an endpoint returning the generic envelope ApiResponse<T>:
     *  - business success is determined by [ApiResponse.isSuccess];
     *  - other envelope codes are thrown as [ApiException] (401 → Unauthorized, 403 →
     *    Forbidden, 404 → NotFound, others Business, carrying the envelope message);
     *  - HTTP errors, network errors and parse errors are mapped to [ApiException] as well;
     *  - a null data falls back to `Unit`.
     * [sessionAware]=false suppresses clearing the session + emitting the
     * expired event on an envelope 401 (the caller decides how to present it).
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun <T> call(
        label: String,
        sessionAware: Boolean = true,
        block: suspend () -> ApiResponse<T>,
    ): T {
        return try {
            val resp = block()
            if (resp.isSuccess) {
                (resp.data ?: Unit) as T
            } else {
                val code = resp.code
                // Map the envelope code:
                //   401 → Unauthorized
                //   403 → Forbidden
                //   404 → NotFound
                //   others → Business
                val kind = when (code) {
                    401 -> ApiException.Kind.Unauthorized
                    403 -> ApiException.Kind.Forbidden
                    404 -> ApiException.Kind.NotFound
                    else -> ApiException.Kind.Business
                }
                // Only session-aware calls clear the session and announce expiry on 401.
                if (kind == ApiException.Kind.Unauthorized && sessionAware) {
                    SessionStore.clear()
                    AuthEvents.expired.tryEmit(Unit)
                }
                throw ApiException(
                    kind,
                    resp.message?.takeIf { it.isNotBlank() } ?: "$label 失败（code=${resp.code}）",
                    code,
                )
            }
        } catch (e: HttpException) {
            // HttpException is not an IOException, so non-2xx statuses reach mapHttp rather than
            // the network branch.
            throw mapHttp(label, e)
        } catch (e: IOException) {
            throw ApiException(ApiException.Kind.Network, friendlyNetworkMessage(e))
        } catch (e: ApiException) {
            // Rethrown as is, so the envelope error thrown above is not wrapped again as
            // Kind.Parse by the catch-all below.
            throw e
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Gson syntax and type errors are runtime exceptions and end up here.
            throw ApiException(ApiException.Kind.Parse, "$label：数据解析失败（${e.message ?: "未知错误"}）")
        }
    }

    /**
     * 登录专用：直接返回 ApiResponse<LoginData> 信封，业务码由调用方判断；
     * HTTP、网络与解析错误转为 ApiException。
     */
    suspend fun loginEnvelope(username: String, password: String, tenantId: String?): ApiResponse<LoginData> =
        try {
            api.login(LoginRequest(username = username, password = password, tenantId = tenantId))
        } catch (e: HttpException) {
            throw mapHttp("登录", e)
        } catch (e: IOException) {
            throw ApiException(ApiException.Kind.Network, friendlyNetworkMessage(e))
        } catch (e: ApiException) {
            throw e
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw ApiException(ApiException.Kind.Parse, "登录：数据解析失败（${e.message ?: "未知错误"}）")
        }

    /**
     * 短信登录：同样直接返回 ApiResponse<LoginData> 信封；
     * HTTP、网络与解析错误转为 ApiException。
     */
    suspend fun smsLoginEnvelope(
        phone: String,
        code: String,
        tenantId: String?,
        tenantCode: String?,
    ): ApiResponse<LoginData> =
        try {
            api.smsLogin(SmsLoginRequest(phone, code, tenantId, tenantCode))
        } catch (e: HttpException) {
            throw mapHttp("验证码登录", e)
        } catch (e: IOException) {
            throw ApiException(ApiException.Kind.Network, friendlyNetworkMessage(e))
        } catch (e: ApiException) {
            throw e
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw ApiException(ApiException.Kind.Parse, "验证码登录：数据解析失败（${e.message ?: "未知错误"}）")
        }

    private fun mapHttp(label: String, e: HttpException): ApiException {
        val body = try {
            // The error body can be read only once; a failed read falls back to the status-based
            // message.
            e.response()?.errorBody()?.string()
        } catch (ex: Exception) {
            null
        }
        val resp = body?.let {
            runCatching {
                // Parsed with the raw class, so data stays untyped; only message and code are
                // used.
                gson.fromJson(it, ApiResponse::class.java)
            }.getOrNull()
        }
        // A non-blank server message takes precedence over the status text.
        val msg = resp?.message?.takeIf { it.isNotBlank() } ?: when (e.code()) {
            401 -> "$label：登录已过期，请重新登录"
            403 -> "$label：无访问权限（403）"
            404 -> "$label：接口未开通（404）"
            500 -> "$label：服务异常，请稍后重试"
            408 -> "$label：请求超时，请稍后重试"
            in GATEWAY_DOWN_CODES -> "$label：服务暂时不可用，请稍后重试"
            else -> "$label：请求失败（HTTP ${e.code()}）"
        }
        // Every status except 401, 403 and 404, including 5xx, maps to Network rather than
        // Business.
        val kind = when (e.code()) {
            401 -> ApiException.Kind.Unauthorized
            403 -> ApiException.Kind.Forbidden
            404 -> ApiException.Kind.NotFound
            else -> ApiException.Kind.Network
        }
        // Carry the body's business code (null when there's no parsable body) and the transport-layer HTTP status.
        return ApiException(kind, msg, resp?.code, e.code())
    }

    /**
     * Refresh the session under [refreshLock]: after acquiring the lock, double-check whether the token differs from [sentToken] (if a concurrent request
     * already refreshed successfully, this caller just retries with the new token directly); otherwise call /api/auth/refresh with the
     * local refresh_token to exchange: the returned access_token → [SessionStore.token], refresh_token → [SessionStore.refreshToken].
     * Returns false when no refresh_token exists, the exchange fails, or an unexpected response.
     */
    private fun refreshSession(sentToken: String): Boolean = synchronized(refreshLock) {
        // Another thread already replaced the token while this one waited, so the caller retries
        // with it without calling the refresh endpoint.
        SessionStore.token?.takeIf { it.isNotBlank() && it != sentToken }?.let { return@synchronized true }
        val rt = SessionStore.refreshToken?.takeIf { it.isNotBlank() } ?: return@synchronized false
        val mt = "application/json; charset=utf-8".toMediaType()
        // The body is built from a string once and reused for each base in the loop.
        val body = gson.toJson(RefreshTokenRequest(rt)).toRequestBody(mt)
        // The primary is tried first, then the backup if one exists.
        val bases = listOfNotNull(baseUrl, fallbackUrl?.toString())
        for (base in bases) {
            val req = Request.Builder()
                .url(base + "api/auth/refresh")
                .post(body)
                .header("Accept", "application/json")
                .header("User-Agent", "ExampleEmployee/2.1.24 (Android)")
                .build()
            val data = runCatching {
                // use closes the response on every path; any exception, including a parse failure,
                // becomes null through runCatching.
                refreshClient.newCall(req).execute().use { resp ->
                    if (!resp.isSuccessful) return@use null
                    val parsed: ApiResponse<LoginData>? = gson.fromJson(
                        resp.body?.string(),
                        object : TypeToken<ApiResponse<LoginData>>() {}.type,
                    )
                    // Only envelope code 0 counts as a successful refresh.
                    if (parsed != null && parsed.code == 0) parsed.data else null
                }
            }.getOrNull()
            // A missing or blank access token moves on to the next base; false is returned once
            // the bases are exhausted.
            val newAccess = data?.accessToken?.takeIf { it.isNotBlank() } ?: continue
            SessionStore.token = newAccess
            // Persist the just-minted refresh_token so subsequent refreshes don't reuse the old one (server rotation);
            // if the response has no replacement refresh_token, keep the old one so it works next time.
            SessionStore.refreshToken = data.refreshToken?.takeIf { it.isNotBlank() } ?: rt
            return@synchronized true
        }
        false
    }
}
