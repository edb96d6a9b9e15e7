/*
 * Tests the approval detail actions against the stub's to-do data. setUp logs in, launches the app
 * and opens the to-do tab, then each test picks a pending task by its application title and acts
 * on it. Assertions read task objects fetched before the action, so they rely on the stub changing
 * those objects in place. They also read the newest step or task that the stub appended.
 */
package com.rennonex.zhiguan.todo

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.rennonex.zhiguan.AppHarness
import com.rennonex.zhiguan.AppHarness.click
import com.rennonex.zhiguan.AppHarness.field
import com.rennonex.zhiguan.AppHarness.waitForText
import com.rennonex.zhiguan.StubForApp
import com.rennonex.zhiguan.stub.todoData
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Approval detail: approve, reject (reason required), transfer and add a signer, against the stub. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class ApprovalsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A getter, so every read sees the stub's current to-do data.
     */
    private val data get() = StubForApp.gateway.state.todoData

    /** zhangwei's pending task on the application titled [title]. */
    private fun task(title: String) = data.tasks.first { t -> data.apps.first { it.id == t.applicationId }.let { it.title == title && it.tenantId == "t-sh" } && t.assigneeEmployeeId == "e-sh-001" && t.status == "pending" }

    /**
     * Waits for the timeline and its submission entry, which show that the detail has loaded.
     */
    private fun open(title: String) {
        compose.click(title)
        compose.waitForText("审批时间轴")
        compose.waitForText("提交申请")
    }

    /**
     * Transfer and add-signer ask for a recipient account, the other actions for a comment. Either
     * way, the dialog's first field takes the input.
     */
    private fun submit(action: String, input: String) {
        compose.click(action)
        compose.waitForText(if (action == "转办" || action == "加签") "接收人账号" else "审批意见")
        compose.field(0).performTextInput(input)
        compose.click("提交")
        compose.waitForText("操作已提交")
    }

    @Before
    fun setUp() {
        AppHarness.reset()
        AppHarness.login()
        AppHarness.launch()
        compose.waitForText("待我处理")
        // tab() matches only the clickable bottom-bar tab, not other nodes that show the same
        // word.
        compose.tab("待办").performClick()
        compose.waitForText("出差申请 苏州")
    }

    @After
    fun tearDown() = AppHarness.finish()

    @Test
    fun approvingWithACommentEndsTheTaskAndLeavesTheList() {
        val t = task("出差申请 苏州")
        open("出差申请 苏州")
        submit("同意", "同意出差")
        // t was fetched before the action, so this checks that the stub updated it in place.
        assertEquals("approved", t.status)
        assertEquals("同意出差", data.steps.last().comment)
        // the task is resolved: the timeline shows the approval and the action bar is gone
        compose.waitForText("审批通过")
        // Waiting for the transfer button to disappear shows that the action bar is gone.
        compose.waitUntil(10_000) { compose.gone("转办") }

        compose.onNodeWithContentDescription("返回").performClick()
        compose.click("刷新")
        // After a refresh, the approved application leaves the pending list.
        compose.waitUntil(10_000) { compose.gone("出差申请 苏州") }
    }

    @Test
    fun rejectingNeedsAReason() {
        val t = task("加班申请 周六 4 小时")
        open("加班申请 周六 4 小时")
        compose.click("驳回")
        compose.waitForText("审批意见")
        // Submit stays disabled while the reason is empty, and the task is left untouched.
        compose.onNode(hasText("提交") and hasClickAction()).assertIsNotEnabled()
        assertEquals("pending", t.status)
        compose.field(0).performTextInput("加班时长与排班不符")
        compose.click("提交")
        compose.waitForText("操作已提交")
        assertEquals("rejected", t.status)
        compose.waitForText("加班时长与排班不符")
    }

    @Test
    fun transferAndAddSignerHandTheTaskToColleagues() {
        val out = task("外出登记 城西厂区")
        open("外出登记 城西厂区")
        submit("转办", "wangfang")
        assertEquals("transferred", out.status)
        // Transfer appends a new task for the recipient, and the typed account maps to this
        // employee id.
        assertEquals("e-sh-003", data.tasks.last().assigneeEmployeeId)
        compose.onNodeWithContentDescription("返回").performClick()

        val ot = task("加班申请 周六 4 小时")
        open("加班申请 周六 4 小时")
        submit("加签", "lina")
        // Add-signer keeps the original task pending and appends a pending task for the added
        // signer.
        assertEquals("pending", ot.status)
        assertEquals("e-sh-002" to "pending", data.tasks.last().let { it.assigneeEmployeeId to it.status })
        compose.waitForText("加签 李娜")

        compose.onNodeWithContentDescription("返回").performClick()
        compose.click("刷新")
        // After a refresh, the transferred application is gone, while the add-signer one stays
        // because the user's task on it is still pending.
        compose.waitUntil(10_000) { compose.gone("外出登记 城西厂区") }
        compose.waitForText("加班申请 周六 4 小时")
    }
}
