/*
 * Runs the report, audit, project, contribution and performance screens end to end on Robolectric,
 * on a tall 411 by 1400 dp screen, against the gateway stub. Each test resets the harness and logs
 * in. open then launches the app and reaches a screen through go, which taps a label again until
 * the expected text appears. Results are checked on screen and, after writes, in the stub state
 * read under its lock.
 */
package com.rennonex.zhiguan.inspection

import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.rennonex.zhiguan.AppHarness
import com.rennonex.zhiguan.AppHarness.field
import com.rennonex.zhiguan.AppHarness.waitForSpinners
import com.rennonex.zhiguan.AppHarness.waitForText
import com.rennonex.zhiguan.StubForApp
import com.rennonex.zhiguan.stub.inspection
import com.rennonex.zhiguan.stub.sign
import java.time.Duration
import java.time.YearMonth
import org.junit.Assert.assertEquals
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The report dashboard, inspection reports, audit records, projects, customer contribution and performance, against the stub. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class InspectionTest {
    @get:Rule
    val compose = createEmptyComposeRule(effectContext = Dispatchers.Main)

    /**
     * A getter, so each read follows the stub instance that StubForApp holds at that moment.
     */
    private val state get() = StubForApp.gateway.state

    @Before
    fun setUp() {
        AppHarness.reset()
        AppHarness.login()
    }

    @After
    fun tearDown() = AppHarness.finish()

    /** Taps the [index]-th node with exactly [text] (-1: the last one). */
    private fun tap(text: String, index: Int = 0) {
        // Waits for more than max(index, 0) matches, so index -1 needs only one match.
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().size > maxOf(index, 0) }
        compose.waitForSpinners()
        val nodes = compose.onAllNodesWithText(text)
        // -1 picks the last match: with three matches it clicks nodes[2].
        val node = nodes[if (index < 0) nodes.fetchSemanticsNodes().size - 1 else index]
        // The scroll can fail for nodes that have no scrollable parent, and the click goes ahead
        // anyway.
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    /**
     * Matches substrings, unlike tap, and does not wait.
     */
    private fun has(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    /** Taps [text] until [expect] shows: the page under it may still move while its data arrives. */
    private fun go(text: String, expect: String) {
        // Up to three taps, waiting 4 s after each, so a tap that lands while the page is still
        // shifting gets another try.
        repeat(3) {
            tap(text)
            if (runCatching { compose.waitForText(expect, 4_000) }.isSuccess) return
        }
        // A last wait with the harness's default timeout, which fails the test if the text never
        // shows.
        compose.waitForText(expect)
    }

    private fun open(tab: String, tabShows: String, entry: String, entryShows: String) {
        AppHarness.launch()
        // The app starts on the 工作台 tab, so no tab switch is made for it and tabShows is passed as
        // empty.
        if (tab != "工作台") go(tab, tabShows)
        go(entry, entryShows)
    }

    @Test
    fun dashboardShowsTheFiguresTheStubCounts() {
        open("我的", "数据看板", "数据看板", "合同与待办")
        compose.waitForText("合同与待办")
        compose.waitForText("¥1,330,000.00")
        compose.waitForText("共 3 条")
        compose.waitForText("标准样品")
    }

    @Test
    fun reportListFiltersByStatusAndTheDetailMovesTheReportThroughItsFlow() {
        open("现场", "快捷作业", "检验报告", "审核、签发与交付确认")
        compose.waitForText("实验室废水排放检测报告")
        // The status filter must show the other report and drop this one.
        tap("已审核")
        compose.waitForText("华东水务出厂水水质检测报告")
        compose.waitUntil(5_000) { !has("实验室废水排放检测报告") }
        tap("全部")
        tap("实验室废水排放检测报告")
        compose.waitForText("报告流转")
        // Four steps in order, each confirmed in a dialog before its toast shows. The button is
        // taken as the last match on the page.
        for ((button, toast) in listOf("提交审核" to "已提交审核", "审核通过" to "审核已通过", "签发报告" to "报告已签发", "交付确认" to "交付确认")) {
            tap(button, -1)
            tap("确认")
            compose.waitForText(toast)
        }
        compose.waitForText("该报告已完成全部流转。")
        // Report ir-4 in the stub must end as delivered, the state after the fourth step.
        assertEquals("delivered", synchronized(state) { state.sign.inspections.first { it.id == "ir-4" }.status })
    }

    @Test
    fun aNewAuditRecordForATaskAppearsInTheList() {
        open("现场", "快捷作业", "审核记录", "搜索审核记录")
        compose.waitForText("样品标签信息不全")
        tap("＋ 新建")
        // Submitting the empty form is refused with a request for the task ID.
        tap("提交记录")
        compose.waitForText("请填写审核任务 ID")
        // A task id the stub does not have is refused, and the message names it.
        compose.field(1).performTextInput("AT-2026-999")
        compose.field(2).performTextInput("仪器台账缺少两台设备的期间核查记录")
        tap("提交记录")
        compose.waitForText("审核任务 AT-2026-999 不存在")
        // performTextReplacement swaps in a task id the stub has, leaving the content as typed.
        compose.field(1).performTextReplacement("AT-2026-002")
        tap("有条件通过", -1)
        tap("提交记录")
        compose.waitForText("仪器台账缺少两台设备的期间核查记录")
        // The new record is the last in the stub's list, and its task and result are compared as
        // one pair.
        val saved = synchronized(state) { state.inspection.auditRecords.last() }
        assertEquals("AT-2026-002" to "conditional", saved.taskId to saved.result)
    }

    @Test
    fun projectDetailShowsItemsAndInteropAndARecordedResultMovesTheCompletion() {
        open("工作台", "", "我的项目", "检验项目")
        compose.waitForText("钱塘大桥钢结构检验")
        // Two of the four items are done, which shows as 50%.
        compose.waitForText("进度 50%")
        tap("钱塘大桥钢结构检验")
        compose.waitForText("完成 2 / 总 4")
        compose.waitForText("¥10,800.00")
        compose.waitForText("年假 · 3.0 天")
        compose.waitForText("杭州钱塘大桥 · 钢结构现场检验")
        tap("高强螺栓扭矩")
        compose.waitForText("检验填报")
        compose.field(0).performTextInput("310")
        tap("提交检验记录")
        // The sheet keeps its toast up for 0.7 s before it closes.
        compose.waitForText("已提交检验记录")
        // Advances the main looper by those 0.7 s, so the sheet closes and the detail shows the
        // new count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        // One more item has passed: 3 of 4, shown as 75%.
        compose.waitForText("完成 3 / 总 4")
        compose.waitForText("75%")
        // The entered value 310 for GJ-03 is stored with result pass.
        assertEquals("pass", synchronized(state) { state.inspection.items.first { it.code == "GJ-03" }.result })
    }

    @Test
    fun customerContributionListsTheStubsCustomers() {
        open("我的", "客户贡献", "客户贡献", "客户收入、成本与利润")
        compose.waitForText("滨江水务")
        compose.waitForText("钱塘交投")
        compose.waitForText("1,330,000")
    }

    @Test
    fun performanceShowsTheMonthAndTheDepartmentRankingAndStepsBack() {
        open("工作台", "", "业绩看板", "月度绩效与交付质量")
        val month = YearMonth.now()
        compose.waitForText(month.toString())
        compose.waitForText("部门对比")
        // Rank and total score show for the current month, and stepping back must show the score
        // for the previous one too.
        compose.waitForText("第1名")
        compose.waitForText("绩效总分")
        tap("‹")
        compose.waitForText(month.minusMonths(1).toString())
        compose.waitForText("绩效总分")
    }
}
