/*
 * Tests three UI kit pieces in isolation, each hosted with its own remembered state: ZField's
 * password masking and show/hide toggle, ZToastAuto's timing when its message blanks and returns,
 * and ZChips' single selection with count labels. Every test acts through the semantics tree and
 * asserts on what is shown.
 */
package com.rennonex.zhiguan.ui.kit

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.delay
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KitRulesTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun passwordFieldHidesTextUntilToggled() {
        compose.setContent {
            var v by remember { mutableStateOf("secret") }
            ZField(v, { v = it }, placeholder = "请输入密码", isPassword = true)
        }
        // The editable node is found by its set-text action rather than by its text, because its
        // text can't be matched while it is masked.
        val field = compose.onNode(hasSetTextAction())
        field.assert(hasText("secret").not())
        // The toggle reads 显示 while the text is hidden and 隐藏 while it is shown.
        compose.onNodeWithText("显示").performClick()
        field.assert(hasText("secret"))
        compose.onNodeWithText("隐藏").performClick()
        field.assert(hasText("secret").not())
    }

    @Test
    fun toastDoesNotStayUpWhenItsMessageBlanksAndComesBack() {
        compose.setContent {
            var message by remember { mutableStateOf("") }
            // The message is 已保存 at 0 ms, blank at 500 ms and 已保存 again at 600 ms. The toast must
            // show at 300 ms and be gone by 3300 ms, so the returning message must not keep it up.
            LaunchedEffect(Unit) {
                message = "已保存"
                delay(500)
                message = ""
                delay(100)
                message = "已保存"
            }
            ZToastAuto(message)
        }
        // Advancing the test clock steps through the effect's delays and the toast's timing
        // deterministically.
        compose.mainClock.advanceTimeBy(300)
        compose.onNodeWithText("已保存").assertExists()
        compose.mainClock.advanceTimeBy(3000)
        compose.onNodeWithText("已保存").assertDoesNotExist()
    }

    @Test
    fun chipsSelectOneKeyAndShowCounts() {
        val picked = mutableListOf<String>()
        compose.setContent {
            var selected by remember { mutableStateOf("") }
            ZChips(
                listOf(Triple("", "全部", null), Triple("pending", "待审批", 3), Triple("approved", "已通过", null)),
                selected,
            ) {
                picked += it
                selected = it
            }
        }
        // selected starts as the empty string, which matches 全部's key.
        compose.onNodeWithText("全部").assertIsSelected()
        compose.onNodeWithText("待审批 3").performClick()
        compose.onNodeWithText("待审批 3").assertIsSelected()
        compose.onNodeWithText("全部").assertIsNotSelected()
        compose.onNodeWithText("已通过").performClick()
        // The callback receives each chip's key, not its label, once per click.
        assertEquals(listOf("pending", "approved"), picked)
        compose.onNodeWithText("已通过").assertIsSelected()
        compose.onNodeWithText("待审批 3").assertIsNotSelected()
    }
}
