/*
 * Order matters here. The shared stub is reset first, then an account's session is optionally
 * stored, and only then is the activity launched, so the first screen reflects that session.
 * finish() runs last so that no launched scenario is left over for a later run.
 */
package com.rennonex.zhiguan

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.rennonex.zhiguan.AppHarness.waitForText
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (see README): runs MainActivity under Robolectric against the stub gateway,
 * prints the texts of the first screen and writes its screenshot to target/start/screen.png.
 * -Dstart.account=zhangwei starts with that seeded account's session (home instead of login).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        AppHarness.reset()
        println("Stub gateway: ${StubForApp.gateway.baseUrl}")
        // A missing or blank property means no account, so takeIf turns "" into null and the login
        // page becomes the expected first screen.
        val account = System.getProperty("start.account")?.takeIf { it.isNotBlank() }
        account?.let { AppHarness.login(it) }
        val app = AppHarness.launch()
        // The awaited text tells which screen should appear: 欢迎回来 for login when there is no
        // account, 待我处理 for home otherwise. waitForIdle then lets pending recomposition settle
        // before the tree is read.
        compose.waitForText(if (account == null) "欢迎回来" else "待我处理")
        compose.waitForIdle()
        // Walks each root level by level. generateSequence yields one list of nodes per tree depth
        // and stops when a level has no children, because ifEmpty gives null. Then the Text values
        // of every node are collected, and a node without Text adds nothing.
        val texts = compose.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
                .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }
        }
        println("First screen shows:")
        texts.filter { it.isNotBlank() }.forEach { println("  $it") }
        app.onActivity { activity ->
            val view = activity.window.decorView
            // The NATIVE graphics mode on the class lets draw() produce real pixels. The bitmap
            // matches the decor view's laid-out size.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The path is relative to the directory the test runs in, and mkdirs creates
            // target/start when it is missing. The quality of 100 has no effect for PNG, which is
            // lossless.
            val out = File("target/start/screen.png").apply { parentFile?.mkdirs() }
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${out.absolutePath}")
        }
        AppHarness.finish()
    }
}
