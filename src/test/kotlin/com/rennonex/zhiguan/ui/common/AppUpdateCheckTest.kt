/*
 * Calls AppUpdateManager.check against a local JDK HttpServer that answers with whatever JSON
 * latest holds. The tests check which server versions count as an update over the running app.
 * Each test sets latest through serve before each check. A non-null result carries the parsed
 * version, changelog and force flag, and a null result means no update.
 */
package com.rennonex.zhiguan.ui.common

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.rennonex.zhiguan.data.update.AppUpdateManager
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The running app is 2.1.24 (AndroidManifest.xml); the server's latest.json decides the rest. */
@RunWith(RobolectricTestRunner::class)
class AppUpdateCheckTest {
    private lateinit var server: HttpServer
    /**
     * Volatile because the server's handler thread reads this field while the test thread writes
     * it.
     */
    @Volatile private var latest = ""
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private val url get() = "http://127.0.0.1:${server.address.port}/updates/latest.json"

    @Before
    fun start() {
        // Port 0 lets the operating system pick a free port. url reads the port back from
        // server.address, so url only works after start.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/updates/latest.json") { ex ->
            val body = latest.toByteArray()
            // The length is the UTF-8 byte count rather than the character count, because the
            // changelog contains Chinese text.
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    private fun serve(version: String, force: Boolean = false) {
        latest = """{"versionName":"$version","apkUrl":"http://127.0.0.1/app.apk","changelog":"修复若干问题","force":$force}"""
    }

    @Test
    fun newerServerVersionIsOffered() = runBlocking {
        serve("2.1.25", force = true)
        val info = AppUpdateManager.check(context, url)!!
        assertEquals("2.1.25", info.versionName)
        assertEquals("修复若干问题", info.changelog)
        assertTrue(info.force)
        // Segments compare as numbers, not text: 2.10 is newer than 2.1.24.
        serve("2.10.0")
        assertEquals("2.10.0", AppUpdateManager.check(context, url)?.versionName)
    }

    @Test
    fun sameOrOlderServerVersionIsNoUpdate() = runBlocking {
        // An equal version is no update. For 2.1.9, the segment 9 is below 24 as a number. 1.9.99
        // already loses on its first segment.
        serve("2.1.24")
        assertNull(AppUpdateManager.check(context, url))
        serve("2.1.9")
        assertNull(AppUpdateManager.check(context, url))
        serve("1.9.99")
        assertNull(AppUpdateManager.check(context, url))
    }
}
