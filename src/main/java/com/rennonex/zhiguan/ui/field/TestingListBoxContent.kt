/*
 * Lays out the scrolling list of testing tasks. It starts with a top gap, shows an empty-state
 * message when the list is empty, then draws one padded card per task with gaps between them, and
 * ends with a bottom gap. The class only holds the loaded list along with the scope, navigation
 * controller and two mutable string states. It passes these unchanged to TestingTaskCardContent
 * for every task, so all cards share the same starting and toast states.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.data.remote.TestingTask
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZEmpty
import kotlinx.coroutines.CoroutineScope

// 检测任务列表 Box 内部的 Column 内容。
class TestingListBoxContent(
    private val state: UiState.Success<List<TestingTask>>,
    private val scope: CoroutineScope,
    private val nav: NavHostController,
    private val starting: MutableState<String>,
    private val toast: MutableState<String>,
) {

    /**
     * The function is declared as a BoxScope extension, so it can only be called from inside a Box
     * content lambda. It does not use the Box scope itself.
     */
    @Composable
    fun BoxScope.Content() {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 18.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Spacer(Modifier.height(12.dp))

            // When the list is empty, the loop below draws nothing, so only this message and the
            // spacers appear.
            if (state.data.isEmpty()) {
                ZEmpty("暂无检测任务", "当前没有分配给你的检测任务")
            }

            state.data.forEach { t ->
                ZCard(padding = 14.dp) {
                    TestingTaskCardContent(t, scope, nav, starting, toast)
                }
                Spacer(Modifier.height(10.dp))
            }
            Spacer(Modifier.height(20.dp))
        }
    }
}
