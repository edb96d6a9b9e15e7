package com.rennonex.zhiguan.ui.field

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 系统 Geocoder 反查。在 IO 线程执行，避免阻塞主线程。
 */
suspend fun reverseGeocodeSystem(context: Context, lat: Double, lng: Double): String = withContext(Dispatchers.IO) {
    // The blocking lookup runs on Dispatchers.IO, off the caller's thread.
    systemReverseGeocode(context, lat, lng)
}
