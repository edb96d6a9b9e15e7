/*
 * Gets one current position for the field screens. requestCurrentLocation asks each enabled
 * provider and posts a main-thread timeout as the fallback, and LocationFixConsumer hands each
 * provider's answer to onLocationUpdate. The timeout and every request share one AtomicBoolean:
 * whichever answers first sets it, and the later ones do nothing. lastKnownLocation supplies a
 * cached fix both for null answers and on timeout.
 */
package com.rennonex.zhiguan.ui.field

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import java.util.concurrent.atomic.AtomicBoolean

/** 是否已授予定位权限（精确或粗略其一即可）。 */
internal fun hasLocationPermission(context: Context): Boolean =
    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

/**
 * 取一次当前位置：向开启的定位源（GPS、网络）各要一次，先到的定位胜出，其余请求取消；
 * [timeoutMs] 内没有任何定位时回调 null。回调在主线程，最多一次。调用前须已取得定位权限。
 */
internal fun requestCurrentLocation(context: Context, timeoutMs: Long = 10_000, callback: (Location?) -> Unit) {
    val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // Only enabled providers are asked; a check that throws counts as disabled.
    val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        .filter { runCatching { locationManager.isProviderEnabled(it) }.getOrDefault(false) }
    val delivered = AtomicBoolean()
    val handler = Handler(Looper.getMainLooper())
    // There is one signal per provider, in the same order as providers, so signals[i] cancels the
    // request made for providers[i].
    val signals = providers.map { CancellationSignal() }
    handler.postDelayed({
        if (!delivered.get()) {
            delivered.set(true)
            signals.forEach { it.cancel() }
            // On timeout the callback still gets the newest cached fix. It gets null only when
            // there is none or the permission is gone.
            callback(lastKnownLocation(context, locationManager, providers))
        }
    }, timeoutMs)
    val consumer = LocationFixConsumer(delivered, providers, handler, signals, callback, context, locationManager)
    providers.forEachIndexed { i, provider ->
        try {
            // The main executor runs the consumer on the main thread, the same thread as the
            // timeout handler.
            locationManager.getCurrentLocation(provider, signals[i], ContextCompat.getMainExecutor(context), consumer)
        } catch (e: SecurityException) {
            consumer.accept(null)
        }
    }
    // With no enabled provider, this accept finds no cached fix because the list is empty. The
    // callback then gets null from the timeout after timeoutMs.
    if (providers.isEmpty()) consumer.accept(null)
}

/**
 * One provider's answer. The first real fix wins: it stops the timeout, cancels the other
 * requests and reaches [callback]. A provider with no fix (null) falls back to the newest last
 * known fix of the asked providers; without one the other providers or the timeout answer.
 */
internal fun onLocationUpdate(
    delivered: AtomicBoolean,
    providers: List<String>,
    handler: Handler,
    signals: List<CancellationSignal>,
    callback: (Location?) -> Unit,
    context: Context,
    locationManager: LocationManager,
    loc: Location?,
) {
    if (delivered.get()) return
    val fix = loc ?: lastKnownLocation(context, locationManager, providers) ?: return
    delivered.set(true)
    // This handler belongs to this one request, so clearing all its messages removes exactly the
    // pending timeout.
    handler.removeCallbacksAndMessages(null)
    signals.forEach { it.cancel() }
    callback(fix)
}

/** 各定位源最近一次定位中最新的一个；无权限或都没有时为 null。 */
private fun lastKnownLocation(context: Context, locationManager: LocationManager, providers: List<String>): Location? {
    if (!hasLocationPermission(context)) return null
    // The newest fix by time wins: a GPS fix at time 1000 and a network fix at 5000 give the
    // network fix.
    return providers
        .mapNotNull { runCatching { locationManager.getLastKnownLocation(it) }.getOrNull() }
        .maxByOrNull { it.time }
}
