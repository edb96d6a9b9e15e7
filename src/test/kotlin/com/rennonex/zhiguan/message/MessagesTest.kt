/*
 * Checks the inbox on Robolectric against the gateway stub. Each test starts on the messages tab
 * once the home screen shows a badge of 4. The badge is read from the tab's merged semantics text.
 * Read state is checked both on screen, by counting the 未读 marks, and in the stub's messages for
 * one account and tenant.
 */
package com.rennonex.zhiguan.message

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.rennonex.zhiguan.AppHarness
import com.rennonex.zhiguan.AppHarness.click
import com.rennonex.zhiguan.AppHarness.waitForText
import com.rennonex.zhiguan.StubForApp
import com.rennonex.zhiguan.todo.tab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The messages tab: inbox, the unread badge, opening a message and "mark all read". */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class MessagesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Filters on both the account and the tenant, so messages of the same account in another
     * tenant do not count.
     */
    private fun mine() = StubForApp.gateway.state.messages.filter { it.accountId == "u-1001" && it.tenantId == "t-sh" }

    /** What the messages tab shows: its label and, with unread messages, the badge. */
    private fun tabTexts() = compose.tab("消息").fetchSemanticsNode().config[SemanticsProperties.Text].map { it.text }

    /**
     * With unread messages the tab's texts are the count and then the label, such as 4 followed by
     * 消息. With none, only the label remains.
     */
    private fun badge(n: Int) = tabTexts() == listOf(n.toString(), "消息")

    private fun unreadMarks() = compose.onAllNodes(hasText("未读")).fetchSemanticsNodes().size

    @Before
    fun setUp() {
        AppHarness.reset()
        AppHarness.login()
        AppHarness.launch()
        compose.waitForText("待我处理")
        // The badge must read 4 before the tab is opened, so every test starts from four unread.
        compose.waitUntil(10_000) { badge(4) }
        compose.tab("消息").performClick()
        compose.waitForText("密码即将过期")
    }

    @After
    fun tearDown() = AppHarness.finish()

    @Test
    fun inboxListsNewestFirstWithUnreadMarked() {
        val titles = compose.onAllNodes(hasText("【", substring = true)).fetchSemanticsNodes()
        // The six message titles are the nodes that contain 【.
        assertEquals(6, titles.size)
        val tops = listOf("新的检测任务待接收", "请假申请已通过", "实验室安全检查通知", "密码即将过期", "年度质量体系内审安排", "仪器校准即将到期")
        val ys = tops.map { t -> compose.onNode(hasText(t)).fetchSemanticsNode().boundsInRoot.top }
        // Top edges that are already in ascending order mean the list shows these titles in the
        // given order, newest first.
        assertEquals(ys.sorted(), ys)
        assertEquals(4, unreadMarks())
    }

    @Test
    fun openingAMessageMarksItReadAndLowersTheBadge() {
        compose.click("新的检测任务待接收")
        compose.waitForText("消息详情")
        compose.waitForText("水质检测任务已分派给你")
        // Opening the message marks it read in the stub, not just on screen.
        assertTrue(mine().first { it.title == "新的检测任务待接收" }.read)
        // the bottom bar is back with the list
        compose.onNodeWithContentDescription("返回").performClick()
        // The marks drop from 4 to 3, and then the badge follows.
        compose.waitUntil(10_000) { unreadMarks() == 3 }
        compose.waitUntil(10_000) { badge(3) }
    }

    @Test
    fun markAllReadClearsTheMarksAndTheBadge() {
        compose.click("全部已读")
        compose.waitForText("已全部标为已读")
        compose.waitUntil(10_000) { unreadMarks() == 0 }
        // No badge is left, only the label.
        compose.waitUntil(10_000) { tabTexts() == listOf("消息") }
        assertTrue(mine().all { it.read })
    }
}
