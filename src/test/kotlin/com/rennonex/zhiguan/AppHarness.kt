package com.rennonex.zhiguan

import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.data.session.SessionStore
import com.rennonex.zhiguan.ui.common.AppLock
import kotlinx.coroutines.runBlocking

/**
 * How the app tests run it as a user would: the stub gateway (StubForApp) fresh for each test, a
 * seeded account's session stored the way a login stores it, and MainActivity under Robolectric.
 * A test class calls reset() in @Before and finish() in @After.
 */
object AppHarness {
    const val PASSWORD = "Zg@123456"

    /** Call first in @Before: a freshly seeded stub, which ApiClient is pointed at, and no app lock left over. */
    fun reset() {
        StubForApp.gateway.reset()
        AppLock.unlock()
    }

    /**
     * Logs in through the app's own Repos.Auth, as the login screen does, and stores the session.
     * The app lock (on by default) is turned off unless [appLock], so a cold start shows the app.
     */
    fun login(username: String = "zhangwei", tenantId: String? = null, appLock: Boolean = false) {
        runBlocking { Repos.Auth.login(username, PASSWORD, tenantId) }
        SessionStore.appLockEnabled = appLock
    }

    private val launched = mutableListOf<ActivityScenario<MainActivity>>()

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { launched += it }

    /** Call in @After: closes the activities a test launched, so none is left composing into the next test. */
    fun finish() {
        launched.forEach { it.close() }
        launched.clear()
        ArchTaskExecutor.getInstance().setDelegate(null)
    }

    /**
     * On a device Retrofit resumes a call on the main thread; under Robolectric it resumes on the
     * HTTP client's thread, and the compose test's effect dispatcher runs a screen's code after a
     * call (e.g. nav.popBackStack()) right there, which the lifecycle refuses as off the main thread.
     * This lets the lifecycle accept it, as the device would have run it on the main thread.
     */
    fun acceptLifecycleCallsFromCallThreads() = ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
        override fun executeOnDiskIO(runnable: Runnable) = runnable.run()
        override fun postToMainThread(runnable: Runnable) { android.os.Handler(android.os.Looper.getMainLooper()).post(runnable) }
        override fun isMainThread() = android.os.Looper.getMainLooper().isCurrentThread || Thread.currentThread().name.startsWith("OkHttp")
    })


    fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 20_000) =
        waitUntil(timeoutMs) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Waits (up to 10 s) until no spinner shows. Clicks wait for the UI to be idle, which it never is
     * while an indeterminate progress indicator animates.
     */
    fun ComposeTestRule.waitForSpinners() {
        runCatching {
            waitUntil(10_000) {
                onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty()
            }
        }
    }

    /** Clicks the [index]-th node showing [text], scrolled into view first where it sits in a scrolling column. */
    fun ComposeTestRule.click(text: String, index: Int = 0) {
        waitForSpinners()
        val node = onAllNodes(hasText(text))[index]
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    /** The n-th text field on screen. */
    fun ComposeTestRule.field(n: Int): SemanticsNodeInteraction = onAllNodes(hasSetTextAction())[n]
}
