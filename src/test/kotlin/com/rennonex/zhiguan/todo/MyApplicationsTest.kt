/*
 * Checks the user's own applications, reached from the profile tab. setUp logs in and launches the
 * app to the home page. openMyApplications waits out loading spinners before each tap on the way
 * to the list. The detail test polls with see(), which idles the main looper on every check so the
 * sheet's coroutines can deliver its content.
 */
package com.rennonex.zhiguan.todo

import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performClick
import com.rennonex.zhiguan.AppHarness
import com.rennonex.zhiguan.AppHarness.click
import com.rennonex.zhiguan.AppHarness.waitForSpinners
import com.rennonex.zhiguan.AppHarness.waitForText
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** My applications, opened from the profile page: the list with statuses and a detail sheet. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class MyApplicationsTest {
    @get:Rule
    val compose = createEmptyComposeRule(effectContext = Dispatchers.Main)

    @Before
    fun setUp() {
        AppHarness.reset()
        AppHarness.login()
        AppHarness.launch()
        compose.waitForText("待我处理")
    }

    @After
    fun tearDown() = AppHarness.finish()

    private fun openMyApplications() {
        compose.waitForSpinners()
        compose.tab("我的").performClick()
        compose.waitForText("我的申请")
        compose.waitForSpinners()
        // Matches the clickable row, since the same heading text also appears elsewhere on the
        // page.
        compose.onNode(hasText("我的申请") and hasClickAction()).performScrollTo().performClick()
        compose.waitForText("请假申请 年假 3 天")
    }

    /** Waits for [text], letting the main looper run the screen's coroutines as they resume. */
    private fun see(text: String) = compose.waitUntil(20_000) {
        shadowOf(Looper.getMainLooper()).idle()
        !compose.gone(text)
    }

    @Test
    fun applicationsListWithStatusAndFilter() {
        openMyApplications()
        // zhangwei's applications (approved by wangfang in the stub) with their statuses
        compose.waitForText("已通过")
        compose.waitForText("已驳回")
        // Five applications in all, two of them pending; the rejected filter holds one.
        compose.waitForText("全部 5")
        compose.waitForText("待审批 2")
        compose.click("已驳回 1")
        // Filtering to rejected applications hides the leave application that was opened above.
        compose.waitUntil(10_000) { compose.gone("请假申请 年假 3 天") }
    }

    @Test
    fun anApplicationShowsItsFormAndApprovalHistory() {
        openMyApplications()
        compose.click("请假申请 年假 3 天")
        see("申请详情")
        see("申请内容")
        see("家中有事")
        see("审批记录")
        // A history entry recording an approval, shown with a leading dot.
        see("· 同意")
    }
}
