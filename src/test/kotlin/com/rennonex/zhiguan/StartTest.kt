/*
 * Drives the start-up flows as a user would. setUp gives every test a freshly seeded stub and no
 * leftover app lock. Each test may then store a session before launching MainActivity, and acts by
 * clicking and typing on visible text. Each test checks both what appears and what SessionStore or
 * the stub state holds afterwards. Waiting on text replaces fixed delays because calls to the stub
 * finish on other threads, and tearDown closes the launched activities so the next test starts
 * clean.
 */
package com.rennonex.zhiguan

import android.content.Context
import android.os.Looper
import android.hardware.biometrics.BiometricManager
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import com.rennonex.zhiguan.AppHarness.click
import com.rennonex.zhiguan.AppHarness.field
import com.rennonex.zhiguan.AppHarness.waitForText
import com.rennonex.zhiguan.data.session.SessionStore
import com.rennonex.zhiguan.stub.field
import com.rennonex.zhiguan.stub.inspection
import com.rennonex.zhiguan.stub.testing
import com.rennonex.zhiguan.stub.todoData
import java.time.LocalDate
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

/** The start: splash, login (password, SMS, tenant choice), forgot password, home, logout, expiry, app lock. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() = AppHarness.reset()

    @After
    fun tearDown() = AppHarness.finish()

    /**
     * Makes the shadowed BiometricManager report that authentication is possible; it is called by
     * the tests that expect a biometric prompt.
     */
    private fun biometricsEnrolled() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        Shadow.extract<ShadowBiometricManager>(context.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
    }

    /**
     * True when no node carries exactly this text, since hasText without substring matches only
     * whole text values.
     */
    private fun gone(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()

    @Test
    fun withoutSessionTheLoginPageOpens() {
        AppHarness.launch()
        compose.waitForText("欢迎回来")
        assertFalse(SessionStore.isLoggedIn)
    }

    @Test
    fun storedSessionOpensHomeWithTheGatewaysCounts() {
        AppHarness.login("lina")
        AppHarness.launch()
        compose.waitForText("质量部")
        compose.waitForText("质控预警")
        assertTrue(gone("欢迎回来"))
        val state = StubForApp.gateway.state
        val today = LocalDate.now().toString()
        // The expected figures come from the seeded stub data, counted under the state's lock so
        // that a request arriving meanwhile cannot change the lists mid-count. Dates are
        // yyyy-MM-dd strings, which compare in date order, so "< today" means overdue.
        val (tasks, qc, todos, hazards) = synchronized(state) {
            listOf(
                state.field.inspections.count { it.assignedTo == "李娜" && it.status == "in_progress" },
                state.testing.qualityControls.count { it.tenantId == "t-sh" && it.result in setOf("warning", "out_of_control") },
                state.todoData.todos.count { it.assigneeId == "e-sh-002" && it.status == "pending" && it.dueDate < today },
                state.inspection.hazards.count { it.tenantId == "t-sh" && !it.closed && it.dueDate < today },
            )
        }
        // Guards against a pass that proves nothing: with any count at zero, the screen asserts
        // below could match by accident.
        assertTrue(tasks > 0 && qc > 0 && todos > 0 && hazards > 0)
        compose.onNode(hasText("待处理任务")).assert(hasText("$tasks"))
        compose.onNode(hasText("预警提醒")).assert(hasText("${qc + todos + hazards}"))
        compose.waitForText("质控预警 $qc 项 · 逾期待办 $todos 条 · 隐患超期 $hazards 条")
    }

    @Test
    fun passwordLoginChecksFieldsAndShowsTheServerMessage() {
        AppHarness.launch()
        compose.waitForText("欢迎回来")
        // The first click happens with both fields empty, and the prompt that follows is what the
        // test waits for.
        compose.click("登录")
        compose.waitForText("请输入账号和密码")
        compose.field(0).performTextInput("zhangwei")
        compose.field(1).performTextInput("wrong-password")
        compose.click("登录")
        // The wrong password reaches the stub, its message is shown unchanged, and no session is
        // stored.
        compose.waitForText("账号或密码错误")
        assertFalse(SessionStore.isLoggedIn)
    }

    @Test
    fun accountInTwoTenantsPicksATenantThenHomeShowsItsData() {
        AppHarness.launch()
        compose.waitForText("欢迎回来")
        compose.field(0).performTextInput("wangfang")
        compose.field(1).performTextInput(AppHarness.PASSWORD)
        // wangfang belongs to two tenants, so login stops at the tenant picker. Choosing the
        // Suzhou company stores t-sz, and home then shows that tenant's name and department.
        compose.click("登录")
        compose.waitForText("选择租户")
        compose.click("仁诺检验认证（苏州）有限公司")
        compose.waitForText("王芳")
        compose.waitForText("综合部")
        assertEquals("t-sz", SessionStore.tenantId)
    }

    @Test
    fun smsLoginWithTheIssuedCodeAndAWrongCodeRefused() {
        AppHarness.launch()
        compose.waitForText("欢迎回来")
        compose.click("验证码登录")
        compose.field(0).performTextInput("13800138002")
        compose.click("获取验证码")
        // Waiting for the code notice ensures the send call has finished, so the stub state holds
        // the code before it is read below.
        compose.waitForText("测试环境验证码")
        // Cleared before typing so that only the typed code is in the field, whatever it held
        // after sending.
        compose.field(1).performTextClearance()
        compose.field(1).performTextInput("000000")
        // Index 1 picks the second 验证码登录 node; the first one is the mode switch clicked earlier.
        compose.click("验证码登录", 1)
        compose.waitForText("验证码错误")
        // The issued code is read straight from the stub state, keyed by phone number. getValue
        // throws, failing the test, if no code was issued.
        val code = StubForApp.gateway.state.smsCodes.getValue("13800138002").code
        compose.field(1).performTextClearance()
        compose.field(1).performTextInput(code)
        compose.click("验证码登录", 1)
        compose.waitForText("李娜")
    }

    @Test
    fun forgotPasswordThenLoginWithTheNewOne() {
        AppHarness.launch()
        compose.waitForText("欢迎回来")
        compose.click("忘记密码？")
        compose.waitForText("找回密码")
        compose.field(0).performTextInput("lina")
        compose.click("获取验证码")
        compose.waitForText("开发环境验证码")
        // After the code step, 下一步 opens the new-password step, where text fields count from index
        // 0 again.
        compose.click("下一步")
        compose.field(0).performTextInput("Newpass2026")
        compose.field(1).performTextInput("Newpass2026")
        compose.click("提交")
        compose.waitForText("重置成功")
        compose.click("返回登录")
        compose.waitForText("欢迎回来")
        compose.field(0).performTextInput("lina")
        compose.field(1).performTextInput("Newpass2026")
        compose.click("登录")
        // Logging in with the new password proves that the reset reached the stub's account.
        compose.waitForText("李娜")
    }

    @Test
    fun sessionThatExpiresReturnsToLogin() {
        AppHarness.login()
        AppHarness.launch()
        compose.waitForText("张伟")
        StubForApp.gateway.reset() // every token revoked: the refresh is refused too
        // Any request made now is refused, and the test expects that refusal to end the session
        // and bring back the login page.
        compose.onNodeWithContentDescription("刷新").performClick()
        compose.waitForText("欢迎回来")
        assertFalse(SessionStore.isLoggedIn)
    }

    @Test
    fun appLockAfterTheTimeoutAndUsePasswordLogsOut() {
        biometricsEnrolled()
        AppHarness.login(appLock = true)
        // With a 5-minute timeout, a background time of "now" keeps the first launch unlocked.
        SessionStore.appLockTimeoutMinutes = 5
        SessionStore.lastBackgroundAt = System.currentTimeMillis()
        val app = AppHarness.launch()
        compose.waitForText("张伟")
        assertTrue(gone("应用已锁定"))
        app.moveToState(Lifecycle.State.CREATED)
        // Set after the move to CREATED, so this value is the one in place when RESUMED is
        // reached. Six minutes ago is past the 5-minute timeout, so returning must lock.
        SessionStore.lastBackgroundAt = System.currentTimeMillis() - 6 * 60_000L
        app.moveToState(Lifecycle.State.RESUMED)
        compose.waitForText("应用已锁定")
        // The biometric prompt is cancelled so the lock screen's password option can be used.
        ShadowBiometricPrompt.cancelCurrentSession()
        compose.click("使用账号密码登录")
        compose.waitForText("欢迎回来")
        assertFalse(SessionStore.isLoggedIn)
        // Logged out: Back leaves the app instead of returning to home.
        app.onActivity {
            // With no session, Back on the login page finishes the activity instead of returning
            // to home.
            it.onBackPressedDispatcher.onBackPressed()
            assertTrue(it.isFinishing)
        }
    }

    @Test
    fun quickLoginFromAColdStartWhenBiometricLoginIsOn() {
        biometricsEnrolled()
        AppHarness.login()
        // The stored session plus this flag is the state in which a cold start is expected to
        // offer 快速登录.
        SessionStore.biometricLogin = true
        AppHarness.launch()
        compose.waitForText("快速登录")
        compose.click("快速登录")
        // Idling the main looper lets the prompt appear, so the shadow has a current session to
        // cancel or to authenticate.
        shadowOf(Looper.getMainLooper()).idle()
        ShadowBiometricPrompt.cancelCurrentSession()
        compose.waitForText("生物识别未通过")
        // A failed biometric check keeps the user on the login page, and a second attempt that
        // succeeds opens home.
        assertFalse(gone("欢迎回来"))
        compose.click("快速登录")
        shadowOf(Looper.getMainLooper()).idle()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        compose.waitForText("待处理任务")
        assertTrue(gone("欢迎回来"))
    }
}
