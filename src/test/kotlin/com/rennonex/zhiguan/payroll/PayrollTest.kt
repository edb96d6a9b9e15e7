/*
 * Runs the payroll screens as employee e-sh-001 on Robolectric against the gateway stub, with
 * biometrics reported available so amounts can be revealed. Each test logs in, launches the app
 * and waits for the home screen. Payslips are then reached from home, and tax deductions and bank
 * cards from the profile tab. Changes are checked on screen and in the stub's payroll state, which
 * the tests read without taking a lock.
 */
package com.rennonex.zhiguan.payroll

import android.content.Context
import android.hardware.biometrics.BiometricManager
import android.os.Looper
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.rennonex.zhiguan.AppHarness
import com.rennonex.zhiguan.AppHarness.click
import com.rennonex.zhiguan.AppHarness.field
import com.rennonex.zhiguan.AppHarness.waitForText
import com.rennonex.zhiguan.StubForApp
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.stub.payroll
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

/** Payslips (reveal, detail, confirm, dispute), tax deductions and bank cards, run as a user against the stub. */
// A phone-sized screen: the bank card sheet (not scrollable) needs more than the default 470dp.
@Config(qualifiers = "w411dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class PayrollTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A getter, so each read reaches the payroll data of the current stub.
     */
    private val state get() = StubForApp.gateway.state.payroll
    /**
     * Sorted by month, newest first, so first() is the payslip the tests look for at the top of
     * the list.
     */
    private val mine get() = state.payslips.filter { it.employeeId == "e-sh-001" }.sortedByDescending { it.month }

    @After
    fun tearDown() = AppHarness.finish()

    @Before
    fun setUp() {
        AppHarness.reset()
        AppHarness.acceptLifecycleCallsFromCallThreads()
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Set before launch so the reveal prompt can run.
        Shadow.extract<ShadowBiometricManager>(context.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        AppHarness.login()
        AppHarness.launch()
        compose.waitForText("张伟")
    }

    /**
     * Matches substrings, so a label inside a longer text also counts.
     */
    private fun gone(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty()

    private fun fromProfile(entry: String) {
        compose.onNodeWithText("我的").performClick()
        compose.waitForText("个人信息")
        compose.click(entry)
    }

    @Test
    fun payslipAmountsHiddenUntilRevealedThenDetailAndConfirm() {
        val latest = mine.first()
        compose.waitForText("我的工资")
        compose.click("我的工资")
        compose.waitForText("${latest.month} 工资条")
        compose.waitForText("****")
        // The net amount, formatted the way the screen formats it, must not appear before the
        // reveal.
        assertTrue(gone(Fmt.money(latest.net)))
        compose.click("查看金额")
        // Idling lets the biometric prompt open before the shadow authenticates it.
        shadowOf(Looper.getMainLooper()).idle()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        compose.waitForText(Fmt.money(latest.net))
        compose.click("${latest.month} 工资条")
        compose.waitForText("工资条明细")
        compose.waitForText("基本工资")
        compose.waitForText("个人所得税")
        compose.click("确认工资条")
        // Polls the payslip object taken at the start, so the check depends on the stub changing
        // that same object.
        compose.waitUntil(10_000) { latest.ackStatus == "confirmed" }
        compose.waitUntil(10_000) { gone("确认工资条") }   // the buttons go once confirmed
        compose.waitForText("确认时间")
    }

    @Test
    fun payslipDisputeNeedsAReasonAndTheListShowsIt() {
        val p = mine.first()
        compose.waitForText("我的工资")
        compose.click("我的工资")
        compose.waitForText("${p.month} 工资条")
        compose.click("${p.month} 工资条")
        compose.waitForText("提出异议")
        compose.click("提出异议")
        compose.waitForText("异议原因")
        // Stays disabled while the reason is empty.
        compose.onNodeWithText("提交异议").assertIsNotEnabled()
        compose.field(0).performTextInput("绩效奖金少算")
        compose.onNodeWithText("提交异议").assertIsEnabled()
        compose.click("提交异议")
        // ackStatus becomes objected, and the reason is stored exactly as typed.
        compose.waitUntil(10_000) { p.ackStatus == "objected" }
        compose.waitForText("绩效奖金少算")
        assertEquals("绩效奖金少算", p.objectionReason)
        compose.onNodeWithContentDescription("返回").performClick()
        compose.waitForText("${p.month} 工资条")
        // Back on the list, the payslip shows the dispute tag.
        compose.waitForText("有异议")
    }

    @Test
    fun taxDeductionsListAddAndDelete() {
        fromProfile("专项附加扣除")
        compose.waitForText("住房租金")
        compose.waitForText("赡养老人")
        compose.click("新增")
        compose.waitForText("新增专项附加扣除")
        // Each month's label stands above its field, not under it.
        assertTrue(compose.onNodeWithText("开始月份").getUnclippedBoundsInRoot().bottom <= compose.field(1).getUnclippedBoundsInRoot().top)
        compose.click("继续教育")
        compose.field(0).performTextInput("400")
        compose.click("提交")
        // Only the amount was typed, so months 1 to 12 come from the form's defaults.
        compose.waitForText("每月 ¥400.00 · 1-12 月")
        // The new entry is the last one in the stub list, stored with the type code
        // continuing_education.
        val added = state.taxes.last()
        assertEquals("continuing_education", added.deductionType)
        // Deleting the first listed entry removes 住房租金.
        compose.onAllNodes(hasText("删除"))[0].performClick()
        compose.waitUntil(10_000) { gone("住房租金") }
        // One entry was added and one deleted, which leaves two for the employee.
        assertEquals(2, state.taxes.count { it.employeeId == "e-sh-001" })
    }

    @Test
    fun bankCardsListAddWithTheCardChecksAndDelete() {
        fromProfile("银行卡管理")
        compose.waitForText("6222 **** **** 1234")
        compose.click("新增")
        compose.waitForText("新增银行卡")
        compose.field(0).performTextInput("招商银行")
        compose.field(1).performTextInput("张伟")
        // Six digits, under the eight needed, so submit stays disabled.
        compose.field(2).performTextInput("6222 00")
        compose.onNodeWithText("提交").assertIsNotEnabled()   // fewer than 8 digits
        // Once appended, the number has 16 digits ending in 1234, so its mask matches the card
        // already bound.
        compose.field(2).performTextInput("0000001234")   // the bound card's ends, another number
        compose.click("提交")
        fun shown() = compose.onAllNodes(hasText("6222 **** **** 1234", substring = true)).fetchSemanticsNodes().size
        // Two rows now share that mask.
        compose.waitUntil(10_000) { shown() == 2 }
        compose.onAllNodes(hasText("解绑"))[0].performClick()
        compose.waitUntil(10_000) { shown() == 1 }
        // After unbinding one card, exactly one active card remains for the employee.
        assertEquals(1, state.banks.count { it.employeeId == "e-sh-001" && it.status == "active" })
    }
}
