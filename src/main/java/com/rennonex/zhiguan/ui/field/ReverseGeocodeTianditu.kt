/*
 * Fetches an address for a coordinate from the Tianditu geocoder over HTTP and returns null on any
 * failure. The public wrapper turns anything slower than 2.5 seconds into null. The shared, lazily
 * built client also limits each call to 3 seconds. The base URL and key are read from system
 * properties on every call.
 */
package com.rennonex.zhiguan.ui.field

import com.google.gson.JsonParser
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 天地图地址反查（带 2.5 秒超时，超时返回 null）。
 */
suspend fun reverseGeocodeTianditu(lat: Double, lng: Double): String? =
    withTimeoutOrNull(2500) { tiandituReverseGeocode(lat, lng) }

/**
 * 天地图逆地理编码服务的地址与密钥是设置项：JVM 系统属性 `zhiguan.tianditu`（未设时为天地图官方地址）
 * 与 `zhiguan.tiandituKey`。
 */
private val tiandituBase: String
    get() = System.getProperty("zhiguan.tianditu", "https://api.tianditu.gov.cn/").trim()
        .let { if (it.endsWith("/")) it else "$it/" }

private val tiandituClient: OkHttpClient by lazy {
    OkHttpClient.Builder().callTimeout(3, TimeUnit.SECONDS).build()
}

/** GET geocoder?postStr={"lon":..,"lat":..,"ver":1}&type=geocode&tk=..；status 为 "0" 时取 formatted_address。 */
internal suspend fun tiandituReverseGeocode(lat: Double, lng: Double): String? = withContext(Dispatchers.IO) {
    runCatching {
        // The postStr value gives lng as lon before lat. If the base URL can't be parsed, the
        // lookup ends with null and no request is made.
        val url = (tiandituBase + "geocoder").toHttpUrlOrNull()?.newBuilder()
            ?.addQueryParameter("postStr", "{\"lon\":$lng,\"lat\":$lat,\"ver\":1}")
            ?.addQueryParameter("type", "geocode")
            ?.addQueryParameter("tk", System.getProperty("zhiguan.tiandituKey", ""))
            ?.build() ?: return@runCatching null
        tiandituClient.newCall(Request.Builder().url(url).build()).execute().use { resp ->
            if (!resp.isSuccessful) return@use null
            val root = JsonParser.parseString(resp.body?.string().orEmpty()).asJsonObject
            if (root.get("status")?.asString != "0") return@use null
            // A blank formatted_address is treated the same as no result.
            root.getAsJsonObject("result")?.get("formatted_address")?.asString?.takeIf { it.isNotBlank() }
        }
    }.getOrNull()
}
