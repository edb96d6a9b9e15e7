package com.rennonex.zhiguan.ui.field

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.CancellationSignal
import android.os.Handler
import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.Consumer

/** Forwards each location fix to the field screen's location handler. */
class LocationFixConsumer(
    private val delivered: AtomicBoolean,
    private val providers: List<String>,
    private val handler: Handler,
    private val signals: List<CancellationSignal>,
    private val callback: (Location?) -> Unit,
    private val context: Context,
    private val locationManager: LocationManager,
) : Consumer<Location?> {
    /**
     * Passes the captured values and the new fix, in this order, to onLocationUpdate. The consumer
     * keeps no state between fixes. A provider without a fix delivers null.
     */
    override fun accept(loc: Location?) =
        onLocationUpdate(delivered, providers, handler, signals, callback, context, locationManager, loc)
}
