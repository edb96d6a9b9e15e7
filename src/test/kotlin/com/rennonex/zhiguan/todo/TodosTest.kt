package com.rennonex.zhiguan.todo

import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.rennonex.zhiguan.AppHarness
import com.rennonex.zhiguan.AppHarness.click
import com.rennonex.zhiguan.AppHarness.field
import com.rennonex.zhiguan.AppHarness.waitForText
import com.rennonex.zhiguan.StubForApp
import com.rennonex.zhiguan.stub.ProjectTodoRow
import com.rennonex.zhiguan.stub.todoData
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The todos tab: the merged list with its counts, pull to refresh, a to-do's detail and completion. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class TodosTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A getter, so each use reads StubForApp.gateway.state again rather than keeping whatever
     * instance existed when the test object was built.
     */
    private val state get() = StubForApp.gateway.state

    @Before
    fun setUp() {
        AppHarness.reset()
        AppHarness.login()
        AppHarness.launch()
        // The tab is tapped only once this home text has shown, so the tab bar is on screen when
        // the click is sent.
        compose.waitForText("待我处理")
        compose.tab("待办").performClick()
    }

    @After
    fun tearDown() = AppHarness.finish()

    @Test
    fun listShowsToDosAndApprovalsWithCountsAndPullRefreshes() {
        compose.waitForText("复核 WT-2026-0412 水质检测原始记录")
        compose.waitForText("加班申请 周六 4 小时")
        compose.waitForText("已超期")
        // 3 pending to-dos + 3 approvals waiting for zhangwei
        compose.waitForText("全部 6")
        compose.waitForText("待审批 3")

        val me = state.employeeOf("u-1001", "t-sh")!!
        // The row goes straight into the stub's data, assigned to the employee that employeeOf
        // returns for u-1001 in t-sh. Nothing on screen changes until the list is fetched again.
        state.todoData.todos += ProjectTodoRow("td-new", "t-sh", me.id, "report", "WT-2026-0500", null, null,
            "新分派的报告复核", "high", "2099-01-01", state.isoTime(state.now()), null)
        // Finds the scrollable list by the approval row it contains and swipes it from top to
        // bottom as a pull-to-refresh gesture. The new title and the count going from 6 to 7 show
        // that the reload happened.
        compose.onNode(hasScrollAction() and hasAnyDescendant(hasText("加班申请 周六 4 小时")))
            .performTouchInput { swipeDown(startY = top, endY = bottom) }
        compose.waitForText("新分派的报告复核")
        compose.waitForText("全部 7")
    }

    @Test
    fun openingAToDoAndCompletingItTakesItOffThePendingList() {
        compose.waitForText("确认图纸 DWG-2026-031 修订")
        compose.click("确认图纸 DWG-2026-031 修订")
        compose.waitForText("待办详情")
        compose.waitForText("DWG-2026-031")
        compose.click("完成待办")
        compose.waitForText("办理备注")
        compose.field(0).performTextInput("已按修订版核对")
        compose.click("确认完成")
        compose.waitForText("待办已完成")
        // td-e-sh-001-3 is the row behind the opened to-do. The stub must hold the completed
        // status and the remark typed above.
        val row = state.todoData.todos.first { it.id == "td-e-sh-001-3" }
        assertEquals("completed", row.status)
        assertEquals("已按修订版核对", row.remark)

        compose.onNodeWithContentDescription("返回").performClick()
        compose.click("刷新")
        // The completed title leaves only after the refresh. The other to-do must still show
        // afterwards, which proves the list reloaded rather than emptied.
        compose.waitUntil(10_000) { compose.gone("确认图纸 DWG-2026-031 修订") }
        compose.waitForText("复核 WT-2026-0412 水质检测原始记录")
    }
}
