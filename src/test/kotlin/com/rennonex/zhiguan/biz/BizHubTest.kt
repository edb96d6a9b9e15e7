/*
 * Checks the business hub reached from the 现场 tab. setUp logs in, waits until no spinner blocks
 * idling, and opens 业务应用. Each test then works on module lists and rows whose data comes from the
 * stub's biz tables. Because this compose rule resumes screen coroutines on Dispatchers.Main, no
 * lifecycle workaround is set. status() reads a row's field directly from the stub, so the server
 * side can be compared with what the screen shows.
 */
package com.rennonex.zhiguan.biz

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.rennonex.zhiguan.AppHarness
import com.rennonex.zhiguan.AppHarness.click
import com.rennonex.zhiguan.AppHarness.field
import com.rennonex.zhiguan.AppHarness.waitForSpinners
import com.rennonex.zhiguan.AppHarness.waitForText
import com.rennonex.zhiguan.StubForApp
import com.rennonex.zhiguan.stub.biz
import com.rennonex.zhiguan.todo.tab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The business hub: modules, a module's list with search, a row's detail and its actions. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class BizHubTest {
    // Coroutines the screens launch resume on the main thread, as in the app.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(effectContext = Dispatchers.Main)

    @Before
    fun setUp() {
        AppHarness.reset()
        AppHarness.login()
        AppHarness.launch()
        compose.waitForText("张伟")
        // Home's loading indicators must be gone before the tab click, because an animating
        // indeterminate indicator keeps the UI from ever being idle.
        compose.waitForSpinners()
        compose.tab("现场").performClick()
        compose.waitForText("快捷作业")
        compose.click("业务应用")
        compose.waitForText("各业务线移动入口")
    }

    @After
    fun tearDown() = AppHarness.finish()

    private fun gone(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()

    /**
     * Finds the table by its API path and the row by id. first throws when either is missing,
     * which fails the test.
     */
    private fun status(path: String, id: String, key: String = "status") =
        StubForApp.gateway.state.biz.tables.first { it.path == path }.rows.first { it["id"] == id }[key]

    @Test
    fun modulesThenAListWithSearch() {
        compose.waitForText("商机")
        compose.waitForText("工单")
        compose.onNodeWithText("合同").performClick()
        compose.waitForText("华东水务水质检测服务合同")
        compose.waitForText("鲜丰食品农残检测合同")
        compose.field(0).performTextInput("水务")
        // 鲜丰食品农残检测合同 does not contain 水务, so it must disappear while the 华东水务 contract stays.
        compose.waitUntil { gone("鲜丰食品农残检测合同") }
        compose.waitForText("华东水务水质检测服务合同")
    }

    @Test
    fun aRowsDetailThenAnActionAfterItsConfirmChangesTheStatus() {
        compose.onNodeWithText("合同").performClick()
        compose.waitForText("华东水务水质检测服务合同")
        compose.onNodeWithText("华东水务水质检测服务合同").performClick()
        compose.waitForText("HT-2026-0101")
        compose.waitForText("合同编号")
        compose.waitForText("待签订")
        compose.onNodeWithText("确认签订").performClick()
        compose.waitForText("签订后进入履约流程")
        // With the confirm dialog open but 确认 not yet pressed, the stub still holds 待签订, so the
        // status changes only after confirming.
        assertEquals("待签订", status("api/zhiying/contracts", "ct-1"))
        compose.onNodeWithText("确认").performClick()
        compose.waitForText("确认签订成功")
        compose.waitForText("已签订")
        assertEquals("已签订", status("api/zhiying/contracts", "ct-1"))
    }

    @Test
    fun aModuleMarkedNotOpenSaysSo() {
        compose.waitForText("待开通")
        // @Config fixes a 411×891 dp screen, so the module layout is the same on every run, and 投诉
        // is scrolled into view before the click.
        compose.onNodeWithText("投诉").performScrollTo().performClick()
        compose.waitForText("投诉服务暂未开通，接口已完成对接。")
        // Still loaded from the gateway: the tenant's own complaints, not another tenant's.
        compose.waitForText("检测报告出具延误")
        assertTrue(gone("检验报告数据笔误"))
    }
}
