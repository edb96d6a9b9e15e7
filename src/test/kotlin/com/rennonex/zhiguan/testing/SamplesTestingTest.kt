/*
 * Drives sample receiving, sample tracing, and the testing task list and data entry. Each test
 * logs in fresh and launches from either the field tab or the home page. go() retries a tap
 * because a page may still shift while its data loads, and tap() waits until the indexed match
 * exists. Results are read from the stub's state under its monitor. Tests that wait for a status
 * change idle the main looper inside the wait so that the screen's coroutines can finish.
 * Reopening the list after finish() shows that its counts come from the stub.
 */
package com.rennonex.zhiguan.testing

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.rennonex.zhiguan.AppHarness
import com.rennonex.zhiguan.AppHarness.field
import com.rennonex.zhiguan.AppHarness.waitForText
import com.rennonex.zhiguan.StubForApp
import com.rennonex.zhiguan.stub.field
import com.rennonex.zhiguan.stub.testing
import org.junit.Assert.assertEquals
import kotlinx.coroutines.Dispatchers
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Sample receive, sample trace, the testing task list and data entry, run from the app against the stub. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class SamplesTestingTest {
    @get:Rule
    val compose = createEmptyComposeRule(effectContext = Dispatchers.Main)

    /**
     * A getter, so each access reads the stub's current state.
     */
    private val state get() = StubForApp.gateway.state

    @Before
    fun setUp() {
        // Only reset and login happen here; each test launches the app itself because the entry
        // points differ.
        AppHarness.reset()
        AppHarness.login()
    }

    @After
    fun tearDown() = AppHarness.finish()

    /**
     * Waits up to 10 s for at least index + 1 matches. runCatching lets the click go ahead on
     * nodes that have no scrollable parent, where performScrollTo throws.
     */
    private fun tap(text: String, index: Int = 0) {
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().size > index }
        val node = compose.onAllNodesWithText(text)[index]
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    /**
     * A substring match, so it also finds text inside longer labels, such as a commission number
     * followed by other text.
     */
    private fun has(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    /**
     * Reads under the state's monitor, the same lock taken for other reads of stub collections
     * here.
     */
    private fun taskStatus(id: String) = synchronized(state) { state.field.testings.first { it.id == id }.status }

    /** Taps [text] until [expect] shows: the page under it may still move while its data arrives. */
    private fun go(text: String, expect: String) {
        // Each try allows 4 s. After three misses, one final wait uses waitForText's default
        // timeout, so a real failure still reports the missing text.
        repeat(3) {
            tap(text)
            if (runCatching { compose.waitForText(expect, 4_000) }.isSuccess) return
        }
        compose.waitForText(expect)
    }

    /** From the field tab's quick entry [entry]. */
    private fun openFromField(entry: String, expect: String) {
        AppHarness.launch()
        // The field tab must show its quick-work section before an entry inside it can be tapped.
        go("现场", "快捷作业")
        go(entry, expect)
    }

    /** From the home page's quick entry [entry]. */
    private fun openFromHome(entry: String, expect: String) {
        AppHarness.launch()
        go(entry, expect)
    }

    /**
     * Expects the field tab to be showing. The sample is looked up by typing its number rather
     * than by a camera scan.
     */
    private fun traceByNumber(no: String) {
        go("扫码追溯", "手动输入样品编号")
        compose.field(0).performTextInput(no)
        tap("查询追溯")
    }

    @Test
    fun receiveASampleUnderAnOpenCommissionThenTraceIt() {
        openFromField("样品接收", "保存条件")
        compose.waitForText("选择委托单")
        tap("确认接收")
        // Submitting before a commission is chosen is refused.
        compose.waitForText("请先选择委托单")
        tap("选择委托单")
        // Only the tenant's open commissions are offered.
        compose.waitForText("WT-2026-0415 · 鲜丰食品")
        // A commission numbered from an earlier year must not be offered in the picker.
        assertEquals(false, has("WT-2025-0388"))
        tap("WT-2026-0412 · 华东水务集团")
        tap("确认接收")
        compose.waitForText("请填写样品名称")
        // Field 1 is the sample name and field 2 the quantity; field 0 is left as it is.
        compose.field(1).performTextInput("进厂原水水样")
        compose.field(2).performTextInput("2.5")
        tap("确认接收")
        compose.waitForText("样品接收成功")
        // The newest sample in the stub is the one just received.
        val sample = synchronized(state) { state.testing.samples.last() }
        assertEquals("进厂原水水样", sample.name)
        assertEquals(2.5, sample.quantity)
        // The success page shows the number that the stub assigned.
        compose.waitForText("样品编号：${sample.sampleNo}")
        tap("查看样品追溯")
        compose.waitForText("进厂原水水样")
        compose.waitForText("氨氮")
        compose.waitForText("委托单 WT-2026-0412")
    }

    @Test
    fun traceShowsTheSampleItsTasksAndTrailAndAnUnknownNumberTheServerMessage() {
        AppHarness.launch()
        go("现场", "快捷作业")
        // A seeded sample: its name, one test item and one trail step must all appear.
        traceByNumber("SAMPLE-20260101-001")
        compose.waitForText("出厂水水样")
        compose.waitForText("化学需氧量")
        compose.waitForText("入库")
        // The number is replaced in place, and the expected message names the unknown number.
        compose.field(0).performTextReplacement("SAMPLE-20991231-999")
        tap("查询")
        compose.waitForText("未找到样品 SAMPLE-20991231-999，请核对编号")
    }

    @Test
    fun testingListCountsTasksByStatusAndStartsOne() {
        openFromHome("检测任务", "开始检测并录入原始数据")
        // Counts appear per status tab; tapping the data-entry tab filters the list down to its
        // single task.
        compose.waitForText("全部 3")
        compose.waitForText("待开始 1")
        tap("待录入 1")
        compose.waitForText("化学需氧量")
        assertEquals(false, has("氨氮"))
        tap("待开始 1")
        tap("开始检测")
        // Idles the main looper on each poll so the start request completes and the stub's task
        // moves to data entry.
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); taskStatus("tt-202") == "data_entry" }
        // The list, opened again, counts it under its new status.
        AppHarness.finish()
        openFromHome("检测任务", "开始检测并录入原始数据")
        compose.waitForText("待录入 2")
    }

    @Test
    fun testingEntryPreviewsTheComputedResultThenSubmits() {
        openFromHome("检测任务", "开始检测并录入原始数据")
        // Opens entry for the task awaiting data, whose item has two inputs.
        tap("录入数据")
        compose.waitForText("化学需氧量原始记录")
        compose.waitForText("共 2 个录入项")
        compose.field(0).performTextInput("15")
        compose.field(1).performTextInput("16")
        tap("预判结果")
        // The mean of 15 and 16 is 15.5. It is within the limit, shown with two decimals and
        // judged as passing.
        compose.waitForText("均值 15.5 在限值内")
        compose.waitForText("15.50")
        compose.onNodeWithText("合格").assertExists()
        tap("提交数据")
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); taskStatus("tt-201") == "data_judging" }
        AppHarness.finish()
        openFromHome("检测任务", "开始检测并录入原始数据")
        compose.waitForText("判定中 1")
        compose.waitForText("数据判定中")
        val saved = synchronized(state) { state.testing.rawData.last() }
        // The stored raw data carries the computed mean, which shows the calculation reached the
        // stub and not only the preview.
        assertEquals(15.5, saved.data.get("mean").asDouble, 0.0)
    }
}
