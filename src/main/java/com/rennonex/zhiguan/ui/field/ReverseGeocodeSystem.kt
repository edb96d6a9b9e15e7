/*
 * Turns a latitude and longitude into one address line with the platform Geocoder. The suspend
 * wrapper moves the blocking lookup to the IO dispatcher and hands off to the internal function.
 */
package com.rennonex.zhiguan.ui.field

import android.content.Context
import android.location.Geocoder
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 系统 Geocoder 反查。在 IO 线程执行，避免阻塞主线程。
 */
suspend fun reverseGeocodeSystem(context: Context, lat: Double, lng: Double): String = withContext(Dispatchers.IO) {
    systemReverseGeocode(context, lat, lng)
}

/** 系统 Geocoder 取第一条地址；没有 Geocoder、无结果或出错时为空串。 */
@Suppress("DEPRECATION")
internal fun systemReverseGeocode(context: Context, lat: Double, lng: Double): String = runCatching {
    if (!Geocoder.isPresent()) return@runCatching ""
    // The Locale.CHINA setting picks the address language, and asking for at most one result keeps
    // only the first match.
    val address = Geocoder(context, Locale.CHINA).getFromLocation(lat, lng, 1)?.firstOrNull()
    address?.getAddressLine(0).orEmpty()
}.getOrDefault("")
