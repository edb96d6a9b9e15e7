/*
 * Drives the profile tab and its sub-screens end to end under Robolectric. Every test resets the
 * harness, logs in, launches MainActivity and opens the profile tab through start(). The UI is
 * driven through Compose semantics queries and Espresso back presses. Results are checked against
 * the stub gateway's shared state, the SessionStore preferences and files in the app cache. Waits
 * key on text or stored values rather than fixed sleeps, and several steps idle the main looper so
 * that screen coroutines finish before an assertion runs.
 */
package com.rennonex.zhiguan.profile

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import com.rennonex.zhiguan.AppHarness
import com.rennonex.zhiguan.AppHarness.click
import com.rennonex.zhiguan.AppHarness.field
import com.rennonex.zhiguan.AppHarness.waitForText
import com.rennonex.zhiguan.MainActivity
import com.rennonex.zhiguan.StubForApp
import com.rennonex.zhiguan.data.session.SessionStore
import com.rennonex.zhiguan.stub.profile
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

/** Profile, personal info, password, settings, login security, QR login, help and tickets, run as a user. */
@RunWith(RobolectricTestRunner::class)
class ProfileSettingsTest {
    /**
     * The rule is empty because the harness, not the rule, launches the activity. Effects run on
     * Dispatchers.Main so that coroutines started by screens resume on the main thread.
     */
    @get:Rule
    @OptIn(ExperimentalTestApi::class)
    val compose = createEmptyComposeRule(effectContext = Dispatchers.Main)

    /**
     * This is a getter, not a stored value, so each access reads StubForApp.gateway anew and
     * follows whatever the harness has installed at that moment.
     */
    private val gateway get() = StubForApp.gateway
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * The tests rely on the seeded data the reset leaves behind, such as employee e-sh-001 and a
     * ticket list that starts empty.
     */
    @Before
    fun setUp() = AppHarness.reset()

    /**
     * JUnit runs this after every test, including failing ones, so the harness is always finished.
     */
    @After
    fun tearDown() = AppHarness.finish()

    /**
     * Logs in before launching so the app opens past the login screen. It waits for the home page
     * to show the user's name, then switches to the profile tab and waits for its personal-info
     * row. The scenario is returned so callers can recreate the activity or deliver activity
     * results to it.
     */
    private fun start(): ActivityScenario<MainActivity> {
        AppHarness.login()
        val scenario = AppHarness.launch()
        compose.waitForText("张伟")
        compose.onNodeWithText("我的").performClick()
        compose.waitForText("个人信息 ›")
        return scenario
    }

    /**
     * performScrollTo brings rows below the fold into view before the click. onNodeWithText needs
     * exactly one match, so labels that repeat go through tapLast instead.
     */
    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    /** The last node with [text], e.g. a submit button named like its page title. */
    private fun tapLast(text: String) = compose.onAllNodesWithText(text).let { it[it.fetchSemanticsNodes().size - 1] }.performScrollTo().performClick()
    /**
     * Waits for a label from the settings page so that callers act on the loaded settings screen.
     */
    private fun openSettings() { tap("设置"); compose.waitForText("通知提醒") }

    @Test
    fun profileShowsTheUserAndItsEntriesOpenTheirScreens() {
        start()
        // The department, title and employee number come from the stub's seeded employee.
        compose.waitForText("检测部 · 检测工程师")
        compose.waitForText("SH0001")
        compose.waitForText("待确认工资条")
        tap("帮助中心")
        compose.waitForText("新手指引")
        // Back returns to the profile page so the next entry can be tapped. Each entry is checked
        // only by one heading on its screen.
        Espresso.pressBack()
        tap("扫码登录电脑端")
        compose.waitForText("打开扫码")
        Espresso.pressBack()
        tap("通讯录")
        compose.waitForText("企业员工与档案")
    }

    @Test
    fun personalInfoEditsPhoneAndEmailAndTheStubKeepsThem() {
        start()
        tap("个人信息 ›")
        compose.waitForText("13800138001")
        compose.onNodeWithText("编辑").performClick()
        compose.waitForText("编辑联系方式")
        // field(n) indexes the screen's text fields in order. Clearing first replaces the seeded
        // value instead of appending to it.
        compose.field(0).performTextClearance()
        compose.field(0).performTextInput("13912345678")
        compose.field(1).performTextClearance()
        compose.field(1).performTextInput("zw@lab.example")
        compose.onNodeWithText("保存").performClick()
        compose.waitForText("个人资料已更新")
        // Reads the stub rather than the screen, which proves the save reached the gateway and did
        // not only change local UI state.
        val e = gateway.state.employees.first { it.id == "e-sh-001" }
        assertEquals("13912345678", e.phone)
        assertEquals("zw@lab.example", e.email)
        // Opened again, the page reads the stub's values.
        Espresso.pressBack()
        tap("个人信息 ›")
        compose.waitForText("13912345678")
        compose.waitForText("zw@lab.example")
    }

    @Test
    fun changePasswordRefusesAWrongOldOneThenOnlyTheNewOneLogsIn() {
        start()
        openSettings()
        tap("修改登录密码")
        compose.waitForText("确认新密码")
        // The field order is old, new, confirmation. The new and confirmation values match, so the
        // wrong old password is the only cause for the refusal.
        compose.field(0).performTextInput("wrong-pass1")
        compose.field(1).performTextInput("Newpass2026")
        compose.field(2).performTextInput("Newpass2026")
        tap("确认修改")
        compose.waitForText("原密码错误")
        // Only the old-password field is corrected; the new and confirmation fields keep their
        // text.
        compose.field(0).performTextClearance()
        compose.field(0).performTextInput(AppHarness.PASSWORD)
        tap("确认修改")
        // A successful change ends on the login screen, which shows this greeting.
        compose.waitForText("欢迎回来")
        // Local helper for the login form's two fields. Clearing each field first removes text
        // left over from the previous attempt.
        fun login(password: String) {
            compose.field(0).performTextClearance()
            compose.field(0).performTextInput("zhangwei")
            compose.field(1).performTextClearance()
            compose.field(1).performTextInput(password)
            compose.click("登录")
        }
        // The old password must now be refused and the new one accepted, which shows the stub
        // stored the change.
        login(AppHarness.PASSWORD)
        compose.waitForText("账号或密码错误")
        login("Newpass2026")
        compose.waitForText("张伟")
    }

    @Test
    fun notificationSwitchesSurviveARestartAndTheCacheIsCleared() {
        // A 4096-byte file in a subfolder gives the cache a nonzero size. Reaching "0 B" and the
        // file's absence then show that the clear also removes nested files.
        val junk = File(app.cacheDir, "photos/old.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(4096)) }
        val scenario = start()
        openSettings()
        tap("待办提醒")
        // Polls SessionStore itself, so the restart happens only after the switch's new value has
        // been stored.
        compose.waitUntil(5_000) { !SessionStore.notifyTodo }
        scenario.recreate()
        // The back stack comes back with the activity; the switches are read from SessionStore again.
        compose.waitForText("通知提醒")
        // Matches the toggleable node rather than the bare label, because the row's text alone can
        // match more than one node.
        compose.onNode(hasText("待办提醒") and isToggleable()).assertIsOff()
        // The approval switch was never touched, so it must still be on; this confirms that only
        // the tapped switch changed.
        assertTrue(SessionStore.notifyApproval)
        tap("清除缓存")
        // Confirms the clear in the dialog that the cache row opens.
        compose.onNodeWithText("清除").performClick()
        compose.waitForText("0 B")
        assertFalse(junk.exists())
    }

    @Test
    fun checkForUpdateSaysUpToDateOrDownloadsAndAsksTheInstaller() {
        start()
        openSettings()
        tap("检查更新")
        // With nothing published, the stub reports that no newer version exists.
        compose.waitForText("当前已是最新版本")
        // A newer version published: the download runs and the installer is asked to open the package.
        gateway.state.profile.publish("2.1.25", gateway.baseUrl)
        // Sets the shadow package manager to allow this app to request package installs, which the
        // expected install intent depends on.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        tap("检查更新")
        compose.waitForText("发现新版本 v2.1.25")
        // The button text can match more than one node, so the first match is clicked.
        compose.onAllNodesWithText("立即更新")[0].performClick()
        // Keeps the first activity started. The elvis operator holds on to it because
        // nextStartedActivity removes each intent it returns, so a later poll would give null.
        var install: Intent? = null
        // The download resumes on the main looper, which only a wait for idle runs.
        compose.waitUntil(10_000) { compose.waitForIdle(); install = install ?: shadowOf(app).nextStartedActivity; install != null }
        // ACTION_VIEW with the package-archive MIME type is the standard intent to hand a
        // downloaded APK to the installer.
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The download is expected under cacheDir/updates, named after the published version. Its
        // length of 256 KiB checks that the whole body was written.
        assertEquals(256 * 1024L, File(app.cacheDir, "updates/zhiguan-2.1.25.apk").length())
    }

    @Test
    fun loginSecurityTurnsOnAfterTheBiometricPromptAndKeepsTheTimeout() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Makes the shadow biometric manager report that authentication is available.
        Shadow.extract<ShadowBiometricManager>(context.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        // Starting with the lock off makes the toggle a switch-on that the prompt must complete.
        SessionStore.appLockEnabled = false
        // One hour before now, so the formatted time shown on the page is a fixed, known value.
        val lastLogin = System.currentTimeMillis() - 3_600_000L
        start()
        // Assigned after start() and before the page opens, so the page reads this value rather
        // than anything written during start().
        SessionStore.lastLoginAt = lastLogin
        openSettings()
        tap("登录安全")
        // The expected text uses the same pattern, default locale and default time zone as a plain
        // SimpleDateFormat, so it matches on any test machine.
        compose.waitForText(SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(lastLogin)))
        compose.onNode(hasText("应用锁") and isToggleable()).performClick()
        compose.waitForIdle()
        // Still off until the prompt succeeds.
        assertFalse(SessionStore.appLockEnabled)
        // Robolectric's shadow completes the pending biometric prompt with success.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        compose.waitForText("已开启")
        assertTrue(SessionStore.appLockEnabled)
        // Picking a timeout stores its minutes in SessionStore, which is checked below as the Int
        // 15.
        tap("15 分钟")
        compose.waitForText("自动锁定已设为15 分钟")
        assertEquals(15, SessionStore.appLockTimeoutMinutes)
    }

    @Test
    fun qrLoginRefusesAnotherCodeThenConfirmsTheScene() {
        // Creates a login scene on the stub before the app launches, synchronized on the state
        // object, the same monitor other reads of stub state take.
        val scene = synchronized(gateway.state) { gateway.state.profile.newScene() }
        val scenario = start()
        tap("扫码登录电脑端")
        // Simulates a scanner. It clicks the scan button, lets the scanner launch, then gives the
        // activity an OK result whose SCAN_RESULT extra holds the content.
        fun scan(content: String) {
            compose.onNodeWithText("打开扫码").performClick()
            compose.waitForIdle()
            scenario.onActivity { a ->
                val started = shadowOf(a).nextStartedActivityForResult
                shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", content))
            }
        }
        // A Wi-Fi payload and an unrelated link must both be refused before the real login link,
        // which carries the scene id, is tried.
        scan("WIFI:S:Lab-5G;T:WPA;P:x;;")
        compose.waitForText("未识别到")
        scan("https://example.com/not-a-login-code")
        compose.waitForText("未识别到")
        scan("https://pc.rennonex.example/login/qr?sceneId=${scene.id}")
        compose.waitForText("输入电脑端数字")
        // Waits for the stub to mark the scene as scanned before entering its number.
        compose.waitUntil(5_000) { scene.status == "scanned" }
        // The number is read straight from the scene, as the user would copy it from the computer
        // screen.
        compose.field(0).performTextInput(scene.number)
        compose.onNodeWithText("确认登录").performClick()
        compose.waitForText("扫码登录同步成功")
        assertEquals("confirmed", scene.status)
    }

    @Test
    fun helpCenterEntriesOpenTheirScreens() {
        start()
        tap("帮助中心")
        tap("忘记打卡了怎么办？")
        compose.waitForText("提交补卡申请")
        // Scrolling and clicking are separated by waitForIdle so that the click happens after the
        // layout has settled.
        compose.onNodeWithText("提交工单").performScrollTo()
        compose.waitForIdle()
        compose.onNodeWithText("提交工单").performClick()
        compose.waitForText("问题将转交对应同事处理")
        Espresso.pressBack()
        tap("意见反馈")
        compose.waitForText("反馈分类")
    }

    @Test
    fun ticketAndFeedbackAreSubmittedAndKeptByTheStub() {
        start()
        openSettings()
        tap("提交工单")
        tap("账号登录")
        // This text is deliberately too short, to trigger the five-character minimum. The later
        // input appends to it.
        compose.field(0).performTextInput("太短")
        // The page title and the submit button share this text, so the last match is taken as the
        // button.
        tapLast("提交工单")
        compose.waitForText("请至少填写 5 个字的问题描述")
        // Appended, not replaced, so the stored content is the two pieces joined together, as
        // asserted below.
        compose.field(0).performTextInput("，登录时提示账号被锁定")
        tapLast("提交工单")
        compose.waitForText("工单已提交")
        Espresso.pressBack()
        tap("意见反馈")
        tap("体验问题")
        compose.field(0).performTextInput("打卡页希望显示当天的排班")
        tap("提交反馈")
        compose.waitForText("感谢您的反馈")
        val tickets = gateway.state.profile.tickets
        // The ticket and the feedback land in the same stub list, in submission order, each with
        // the category chosen for it.
        assertEquals(listOf("账号登录", "体验问题"), tickets.map { it.category })
        assertEquals("太短，登录时提示账号被锁定", tickets[0].content)
        // No contact was entered, so the stored contact is the employee's seeded phone number.
        assertEquals("13800138001", tickets[0].contact)
    }
}
