package com.rennonex.zhiguan.ui.field

import kotlinx.coroutines.withTimeoutOrNull

/**
 * 天地图地址反查（带 2.5 秒超时，超时返回 null）。
 */
suspend fun reverseGeocodeTianditu(lat: Double, lng: Double): String? =
    withTimeoutOrNull(2500) { tiandituReverseGeocode(lat, lng) }
