package com.rennonex.zhiguan

import com.rennonex.zhiguan.stub.StubGateway

/**
 * The one stub gateway that the app's ApiClient talks to in tests. ApiClient reads its base URL
 * once per class loader, so every test goes through this object (call reset() in @Before) rather
 * than starting a gateway of its own.
 */
object StubForApp {
    val gateway: StubGateway by lazy {
        StubGateway().start().also {
            System.setProperty("zhiguan.gateway", it.baseUrl)
            // Blank: no backup gateway, so a failed call is not retried elsewhere.
            System.setProperty("zhiguan.gatewayFallback", "")
        }
    }
}
