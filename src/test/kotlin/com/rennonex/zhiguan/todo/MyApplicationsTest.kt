package com.rennonex.zhiguan.todo

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performClick
import com.rennonex.zhiguan.AppHarness
import com.rennonex.zhiguan.AppHarness.click
import com.rennonex.zhiguan.AppHarness.waitForSpinners
import com.rennonex.zhiguan.AppHarness.waitForText
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** My applications, opened from the profile page: the list with statuses and a detail sheet. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class MyApplicationsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() {
        AppHarness.reset()
        AppHarness.login()
        AppHarness.launch()
        compose.waitForText("待我处理")
    }

    @After
    fun tearDown() = AppHarness.finish()

    @Test
    fun applicationsListWithStatusAndFilter() {
        compose.waitForSpinners()
        compose.tab("我的").performClick()
        compose.waitForText("我的申请")
        compose.waitForSpinners()
        compose.onNode(hasText("我的申请") and hasClickAction()).performScrollTo().performClick()
        // zhangwei's applications (approved by wangfang in the stub) with their statuses
        compose.waitForText("请假申请 年假 3 天")
        compose.waitForText("已通过")
        compose.waitForText("已驳回")
        compose.waitForText("全部 5")
        compose.waitForText("待审批 2")
        compose.click("已驳回 1")
        compose.waitUntil(10_000) { compose.gone("请假申请 年假 3 天") }
    }
}
