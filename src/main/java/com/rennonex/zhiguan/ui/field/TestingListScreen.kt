package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.data.remote.TestingTask
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.kit.ZChips
import com.rennonex.zhiguan.ui.kit.ZEmpty
import com.rennonex.zhiguan.ui.kit.ZError
import com.rennonex.zhiguan.ui.kit.ZLoading
import com.rennonex.zhiguan.ui.kit.ZPage
import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.kit.ZSecondaryButton
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZToastAuto
import com.rennonex.zhiguan.ui.kit.ZTone
import com.rennonex.zhiguan.ui.kit.ZTopBar
import com.rennonex.zhiguan.ui.kit.rememberRemote
import com.rennonex.zhiguan.ui.theme.TBodyStrong
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 状态筛选：key 为空表示全部。 */
private val TESTING_STATUSES = listOf(
    "" to "全部",
    "pending" to "待开始",
    "data_entry" to "待录入",
    "data_judging" to "判定中",
    "completed" to "已完成",
)

/** 检测任务列表：按状态筛选（带计数），待开始的任务可直接开始检测。 */
@Composable
fun TestingListScreen(nav: NavHostController) {
    val scope = rememberCoroutineScope()
    var status by remember { mutableStateOf("") }
    var reload by remember { mutableIntStateOf(0) }
    val starting = remember { mutableStateOf("") }
    val toast = remember { mutableStateOf("") }
    val ui by rememberRemote(status, reload) { Repos.Testing.tasks(status.ifBlank { null }, 1, 50).items }
    val counts by rememberRemote(reload) {
        TESTING_STATUSES.associate { (key, _) -> key to Repos.Testing.taskCount(key.ifBlank { null }) }
    }
    ZPage {
        ZTopBar("检测任务", onBack = { nav.popBackStack() }, subtitle = "开始检测并录入原始数据")
        Box(Modifier.padding(horizontal = 18.dp)) {
            val n = (counts as? UiState.Success)?.data
            ZChips(TESTING_STATUSES.map { (key, label) -> Triple(key, label, n?.get(key)?.toInt()) }, status) { status = it }
        }
        Box(Modifier.weight(1f)) {
            when (val s = ui) {
                is UiState.Loading -> ZLoading("正在读取检测任务…")
                is UiState.Failed -> ZError(s.message) { reload++ }
                is UiState.Empty -> ZEmpty("暂无检测任务", "当前没有分配给你的检测任务")
                is UiState.Success -> with(TestingListBoxContent(s, scope, nav, starting, toast)) { Content() }
            }
        }
    }
    ZToastAuto(toast.value)
}

/** 单个检测任务卡片：检测项、样品编号 / 标准 / 截止日期、状态，以及按状态可做的操作。 */
@Composable
internal fun TestingTaskCardContent(
    task: TestingTask,
    scope: CoroutineScope,
    nav: NavHostController,
    starting: MutableState<String>,
    toast: MutableState<String>,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(task.testItem ?: "检测任务", color = ZInk, style = TBodyStrong, modifier = Modifier.weight(1f))
        ZTag(Fmt.taskStatusLabel(task.status), ZTone.Cyan)
    }
    Spacer(Modifier.height(4.dp))
    Text(listOfNotNull(task.sampleNo, task.testStandard, task.dueDate?.take(10)).joinToString(" · "), color = ZMut, style = TSmall)
    Spacer(Modifier.height(10.dp))
    when (task.status) {
        "pending", "assigned" -> ZPrimaryButton(
            "开始检测", enabled = starting.value.isBlank(), loading = starting.value == task.id,
        ) {
            starting.value = task.id.orEmpty()
            scope.launch { startTestingTask(task, nav, toast, starting) }
        }
        "data_entry", "in_progress" -> ZSecondaryButton("录入数据", modifier = Modifier.fillMaxWidth()) {
            nav.navigate("testing_entry/${task.id}")
        }
        else -> Unit
    }
}
