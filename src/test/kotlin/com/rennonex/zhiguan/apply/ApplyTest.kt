/*
 * Exercises each application form opened from the profile tab. setUp resets the stub, lets
 * lifecycle calls from HTTP threads through, logs in zhangwei and waits for home. Each test fills
 * fields by index, attaches a file where needed and submits. It then reads the stub's applyData
 * lists to check what was stored. Field indexes follow the order of text fields on the open form,
 * so they shift if the form changes.
 */
package com.rennonex.zhiguan.apply

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.rennonex.zhiguan.AppHarness
import com.rennonex.zhiguan.AppHarness.click
import com.rennonex.zhiguan.AppHarness.field
import com.rennonex.zhiguan.AppHarness.waitForText
import com.rennonex.zhiguan.MainActivity
import com.rennonex.zhiguan.StubForApp
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.stub.Application
import com.rennonex.zhiguan.stub.applyData
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Leave, overtime, business trip, out trip, punch fix and expense, run as a user against the stub. */
@RunWith(RobolectricTestRunner::class)
class ApplyTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var app: ActivityScenario<MainActivity>
    /**
     * A getter, so that every access reads the stub's current data rather than a value captured
     * before reset.
     */
    private val state get() = StubForApp.gateway.state.applyData

    @After
    fun tearDown() = AppHarness.finish()

    @Before
    fun setUp() {
        AppHarness.reset()
        // Needed in this class because the compose rule keeps its default effect dispatcher, so a
        // screen's step after a call can run on the HTTP thread.
        AppHarness.acceptLifecycleCallsFromCallThreads()
        AppHarness.login()
        app = AppHarness.launch()
        compose.waitForText("张伟")
    }

    /** The application entries sit on the profile tab. */
    private fun open(entry: String) {
        compose.onNodeWithText("我的").performClick()
        compose.waitForText("个人信息")
        compose.click(entry)
    }

    /** Picks a file through the uploader's 相册 button, as the system picker would answer. */
    private fun attach() {
        compose.click("相册")
        // Written fresh each time, so the URI returned below points at an existing file.
        val file = File(ApplicationProvider.getApplicationContext<Context>().cacheDir, "receipt.jpg")
        file.writeBytes(byteArrayOf(-1, -40, -1, -32, 1, 2, 3))
        app.onActivity { a ->
            val started = shadowOf(a).nextStartedActivityForResult
            shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        compose.waitForText("已上传 1 个附件")
    }

    private fun type(n: Int, text: String) {
        // Clearing first replaces any value the form filled in, instead of appending to it.
        compose.field(n).performTextClearance()
        compose.field(n).performTextInput(text)
    }

    @Test
    fun leaveShowsTheBalanceComputesTheDaysAndSubmits() {
        open("请假")
        compose.waitForText("年假剩余")
        compose.waitForText("剩余 80h")                      // annual: 10 days
        type(0, "2026-12-21")
        type(1, "2026-12-23")
        // 21 to 23 December counted inclusively is 3 days.
        compose.waitForText("3天 (年假)")
        compose.onNodeWithText("3天 (年假)").performScrollTo() // the half-day chips just above it in view
        compose.click("下午", 0)                             // starting in the afternoon
        // An afternoon start drops half of the first day, so 3 − 0.5 = 2.5 days. At the 8 hours
        // per day implied by 80h = 10 days, that is 20 hours, leaving 60h.
        compose.waitForText("2.5天 (年假)")
        compose.waitForText("剩余 80h → 申请后 60h")
        compose.onNodeWithText("提交请假").assertIsNotEnabled() // no reason yet
        type(2, "家中有事")
        type(1, "2026-12-31")
        // An end date of 31 December gives 11 days minus the half, 10.5, which is more than the 10
        // days left.
        compose.waitForText("10.5天 (年假)")
        compose.onNodeWithText("提交请假").assertIsNotEnabled() // more than the 10 days left
        type(1, "2026-12-23")
        compose.waitForText("2.5天 (年假)")
        compose.click("提交请假")
        // Waits on the stub's list rather than the screen, because the submit completes
        // asynchronously.
        compose.waitUntil(10_000) { state.applications.isNotEmpty() }
        val a = state.applications.single()
        assertEquals("leave:annual", a.kind)
        assertEquals(2.5, a.fields["days"] as Double, 0.0)
        // Submitting also creates a task linked to the application by its id.
        assertTrue(state.tasks.any { it.applicationId == a.id })
        compose.waitForText("个人信息")
        compose.click("请假")
        // Reopening the form shows the balance reduced by the 20 hours just applied for.
        compose.waitForText("剩余 60h")
    }

    @Test
    fun overtimeNeedsItsVoucherAndIsSubmitted() {
        open("加班")
        type(1, "2.5")
        type(2, "设备调试")
        compose.onNodeWithText("提交加班").assertIsNotEnabled() // voucher missing
        attach()
        compose.click("提交加班")
        compose.waitUntil(10_000) { state.applications.isNotEmpty() }
        val a = state.applications.single()
        assertEquals("overtime", a.kind)
        assertEquals(2.5, a.fields["hours"] as Double, 0.0)
        // The voucher upload is stored in the stub's files.
        assertEquals(1, state.files.size)
    }

    @Test
    fun businessTripCountsItsDaysAndIsSubmitted() {
        open("出差")
        type(0, "杭州市")
        type(1, "钢结构复检")
        type(2, "2026-12-21")
        type(3, "2026-12-23")
        // 21 to 23 December counted inclusively gives 3.0 days.
        compose.waitForText("3.0 天")
        type(4, "1200")
        compose.click("提交出差")
        compose.waitUntil(10_000) { state.applications.isNotEmpty() }
        val a = state.applications.single()
        assertEquals("trip", a.kind)
        assertEquals(3.0, a.fields["days"] as Double, 0.0)
        assertEquals(1200.0, a.fields["estimatedCost"] as Double, 0.0)
        // The dates are stored as the strings that were typed.
        assertEquals("2026-12-21" to "2026-12-23", a.fields["startDate"] to a.fields["endDate"])
    }

    @Test
    fun outTripCountsItsDaysAndIsSubmitted() {
        open("外出")
        // 现场 selects the out-trip type that is stored as "field".
        compose.click("现场")
        type(0, "滨江水厂")
        type(1, "2026-12-21")
        type(2, "2026-12-22")
        compose.waitForText("2.0 天")
        type(3, "现场采样")
        compose.click("提交外出登记")
        compose.waitUntil(10_000) { state.applications.isNotEmpty() }
        val a = state.applications.single()
        assertEquals("out_trip", a.kind)
        assertEquals("field", a.fields["type"])
        assertEquals(2.0, a.fields["days"] as Double, 0.0)
        assertEquals("2026-12-21" to "2026-12-22", a.fields["startDate"] to a.fields["endDate"])
    }

    @Test
    fun punchFixShowsTheQuotaAndUsesItUp() {
        open("补卡")
        // The quota is 3 per month, and no punch fix exists yet in the fresh stub.
        compose.waitForText("本月已用 0/3 次，剩余 3 次")
        compose.click("下班")
        type(1, "18:05")
        type(2, "忘记打卡")
        attach()
        compose.click("提交补卡")
        compose.waitUntil(10_000) { state.applications.isNotEmpty() }
        val a = state.applications.single()
        assertEquals("punch_fix", a.kind)
        // The date is not typed, so the stored date is today's; the 下班 choice is stored as
        // clock_out.
        assertEquals(Fmt.todayDate(), a.fields["date"])
        assertEquals("clock_out", a.fields["type"])
        compose.waitForText("个人信息")
        compose.click("补卡")
        compose.waitForText("本月已用 1/3 次，剩余 2 次")
    }

    @Test
    fun punchFixBeyondTheMonthsQuotaIsRefusedWithTheServersMessage() {
        // Three punch fixes dated today use up this month's quota before the form opens, so it
        // reads 3/3.
        repeat(3) { i ->
            state.applications += Application("seed-$i", "t-sh", "e-sh-001", "punch_fix", "补卡申请", "", null,
                fields = mapOf("date" to Fmt.todayDate()))
        }
        open("补卡")
        compose.waitForText("本月已用 3/3 次，剩余 0 次；本次提交将追加人事复核")
        type(2, "忘记打卡")
        attach()
        compose.click("提交补卡")
        // Submitting anyway reaches the stub, which refuses with its own message, so only the
        // three entries added before opening remain.
        compose.waitForText("本月补卡次数已用完")
        assertEquals(3, state.applications.size)
    }

    @Test
    fun expenseWithReceiptAndProjectIsListedWithItsDetail() {
        open("报销")
        compose.click("餐饮")
        type(0, "380.00")
        type(1, "客户现场午餐")
        compose.waitForText("请选择项目")
        compose.click("请选择项目")
        // The picker lists projects by code and client. Clicking the project's name selects p-001,
        // which the stored expense then carries.
        compose.waitForText("XM-2026-001 · 滨江水务")
        compose.click("滨江水厂水质检测")
        attach()
        compose.onNodeWithText("提交报销").assertIsEnabled()
        compose.click("提交报销")
        compose.waitForText("个人信息")
        // last() takes the newest expense, since the stub may hold earlier entries before it.
        val x = state.expenses.last()
        assertEquals("p-001", x.projectId)
        assertEquals(1, x.attachments.size)
        compose.click("报销记录")
        compose.waitForText("¥380.00")
        // Index 0 opens the first record showing the amount.
        compose.onAllNodes(hasText("¥380.00", substring = true))[0].performClick()
        compose.waitForText("报销详情")
        compose.waitForText("客户现场午餐")
        compose.waitForText("已关联项目")
    }
}
