/*
 * Runs four user journeys under Robolectric, each opened from the 我的 tab: work hours by project
 * and month plus a new entry, the user's trainings filtered by keyword, standard exams with status
 * and score, and the contact directory with search, status chip, detail, dial and copy. Most
 * checks wait for text to appear or vanish. A few read stub state, or use Robolectric shadows to
 * check the started intent, clipboard and toast.
 */
package com.rennonex.zhiguan.workhours

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import com.rennonex.zhiguan.AppHarness
import com.rennonex.zhiguan.AppHarness.click
import com.rennonex.zhiguan.AppHarness.field
import com.rennonex.zhiguan.AppHarness.waitForSpinners
import com.rennonex.zhiguan.AppHarness.waitForText
import com.rennonex.zhiguan.StubForApp
import com.rennonex.zhiguan.stub.workHour
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Work hours, trainings, standard exams and the contact directory, run as a user against the stub. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class WorkHourTrainingContactTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() = AppHarness.reset()

    @After
    fun tearDown() = AppHarness.finish()

    /**
     * setUp only resets the stub, so each test logs in and launches here. It waits for the home
     * text and then the profile text so each screen has rendered before the next tap.
     */
    private fun openFromProfile(entry: String) {
        AppHarness.login()
        AppHarness.launch()
        compose.waitForText("张伟")
        compose.onNodeWithText("我的").performClick()
        compose.waitForText("个人信息 ›")
        tap(entry)
    }

    private fun tap(text: String) {
        // Waits for spinners, then scrolls the node into view, so the click lands on a settled
        // node that is on screen.
        compose.waitForSpinners()
        compose.onNodeWithText(text).performScrollTo().performClick()
    }
    /**
     * True when no node's text contains text even as a substring, so tags and longer labels also
     * count. waitUntil uses it to wait for items to leave.
     */
    private fun gone(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty()

    @Test
    fun workHoursByProjectAndMonthAndANewEntryAddsToTheTotal() {
        openFromProfile("我的工时")
        compose.waitForText("ZX-2026-01 · 实验室 CNAS 认可咨询")
        compose.waitForText("9.5")                       // 6 + 3.5 this month
        // 9.5 / 8 is 1.1875, which shows to one decimal as 1.2.
        compose.onNode(hasText("1.2")).assertExists()    // person-days: 9.5 h / 8 h a day
        // ‹ steps back one month and › returns. The totals 14.0 and then 9.5 show that each switch
        // reloaded the figures.
        compose.onNodeWithText("‹").performClick()
        compose.waitForText("14.0")                      // 8 + 4 + 2 last month
        compose.onNodeWithText("›").performClick()
        compose.waitForText("9.5")
        // Picking the second project switches the summary to its hours, 5.0. The new entry is
        // filed under this project.
        compose.onNodeWithText("ZX-2026-01 · 实验室 CNAS 认可咨询").performClick()
        compose.onNodeWithText("质量管理体系换版辅导").performClick()
        compose.waitForText("5.0")
        compose.onNodeWithText("填报").performClick()
        // field(1) takes the hours and field(2) the note. Zero hours is refused with 请填写有效工时
        // before anything is saved.
        compose.field(1).performTextClearance()
        compose.field(1).performTextInput("0")
        compose.onNodeWithText("提交工时").performScrollTo().performClick()
        compose.waitForText("请填写有效工时")
        compose.field(1).performTextClearance()
        compose.field(1).performTextInput("2.5")
        compose.field(2).performTextInput("客户访谈")
        compose.onNodeWithText("提交工时").performScrollTo().performClick()
        compose.waitForText("7.5")                       // 5 + 2.5
        compose.waitForText("客户访谈")
        // The new entry is the last one appended to the stub's work hours, with the picked
        // project's id cp-2. Its work type 现场作业 was never set by the test, so it comes from the
        // form's initial choice.
        val added = StubForApp.gateway.state.workHour.workHours.last()
        assertEquals("cp-2", added.projectId)
        assertEquals(2.5, added.hours, 0.0)
        assertEquals("现场作业", added.workType)
    }

    @Test
    fun trainingsAreTheUsersAndFilteredByKeyword() {
        openFromProfile("培训课程")
        compose.waitForText("实验室安全操作规范")
        compose.waitForText("CNAS-CL01 认可准则解读")
        // A course belonging to another user must not be listed. This is checked once, right after
        // the list has loaded.
        assertEquals(true, gone("内审员资格培训"))     // 李娜's
        compose.field(0).performTextInput("色谱")
        // The test waits up to 5 s for a non-matching course to drop out before looking for the
        // matching one.
        compose.waitUntil(5_000) { gone("实验室安全操作规范") }
        compose.waitForText("气相色谱仪操作与维护")
    }

    @Test
    fun standardExamsListedWithStatusAndDeadline() {
        openFromProfile("业务应用")
        // 标准宣贯 sits under 业务应用, so reaching it takes a second tap.
        tap("标准宣贯")
        compose.waitForText("GB/T 27025-2019 宣贯考核")
        compose.waitForText("GB 5749-2022 生活饮用水卫生标准考核")
        compose.waitForText("已完成")
        compose.waitForText("得分 92")
        compose.waitForText("已逾期")
        assertEquals(true, gone("RB/T 214-2017"))      // 李娜's
    }

    @Test
    fun contactsSearchFilterDetailCallAndCopy() {
        openFromProfile("通讯录")
        compose.waitForText("赵磊")
        compose.waitForText("孙敏")
        compose.field(0).performTextInput("赵")
        compose.waitUntil(5_000) { gone("孙敏") }
        compose.field(0).performTextClearance()
        compose.waitForText("孙敏")
        compose.click("离职")                           // the chip, before 孙敏's 离职 tag
        compose.waitUntil(5_000) { gone("赵磊") }
        compose.waitForText("孙敏")
        // 全部 clears the status chip. The wait allows up to 10 s for the full list to come back.
        tap("全部")
        compose.waitUntil(10_000) { !gone("赵磊") }     // the whole list is back
        compose.waitForSpinners()
        tap("李娜")
        compose.waitForText("员工档案")
        compose.waitForText("13800138002")
        tap("联系 TA")
        // Robolectric records started activities instead of running them. The recorded intent must
        // be a dial, not a call, carrying the tel: URI of the shown number.
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:13800138002", dial.dataString)
        // Tapping the number copies it to the clipboard and shows a toast that names the field.
        tap("13800138002")
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("13800138002", clip.getItemAt(0).text.toString())
        assertEquals("已复制 手机号", ShadowToast.getTextOfLatestToast())
        // Back leaves the employee profile and must return to the directory page, titled 企业员工与档案.
        Espresso.pressBack()
        compose.waitForText("企业员工与档案")
    }
}
