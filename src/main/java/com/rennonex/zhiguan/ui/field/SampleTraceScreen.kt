/*
 * Sample trace page. The number from the route fills the input and, trimmed, is the first query.
 * rememberRemote reloads whenever the query or the retry counter changes. Typing only edits the
 * input; the lookup runs when "查询" copies the trimmed input into query.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZEmpty
import com.rennonex.zhiguan.ui.kit.ZError
import com.rennonex.zhiguan.ui.kit.ZField
import com.rennonex.zhiguan.ui.kit.ZLoading
import com.rennonex.zhiguan.ui.kit.ZPage
import com.rennonex.zhiguan.ui.kit.ZTopBar
import com.rennonex.zhiguan.ui.kit.rememberRemote
import com.rennonex.zhiguan.ui.theme.TBodyStrong
import com.rennonex.zhiguan.ui.theme.ZPurple

/** 样品追溯：按样品编号查样品、关联检测任务与流转轨迹；编号为空时先输入。 */
@Composable
fun SampleTraceScreen(nav: NavHostController, sampleNo: String) {
    var input by remember { mutableStateOf(sampleNo) }
    var query by remember { mutableStateOf(sampleNo.trim()) }
    var reload by remember { mutableIntStateOf(0) }
    // A blank query makes no request; the loader returns null instead.
    val ui by rememberRemote(query, reload) {
        if (query.isBlank()) null else Repos.Testing.sampleTrace(query)
    }
    ZPage {
        // There is no subtitle while the query is blank.
        ZTopBar("样品追溯", onBack = { nav.popBackStack() }, subtitle = query.ifBlank { null })
        Column(
            Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 18.dp)
        ) {
            Spacer(Modifier.height(12.dp))
            ZField(input, { input = it }, "输入样品编号", trailing = {
                Text("查询", color = ZPurple, style = TBodyStrong, modifier = Modifier.clickable { query = input.trim() })
            })
            Spacer(Modifier.height(12.dp))
            when (val s = ui) {
                is UiState.Loading -> ZLoading("正在读取样品追溯…")
                is UiState.Failed -> ZError(s.message) { reload++ }
                is UiState.Empty -> ZEmpty("暂无追溯数据")
                is UiState.Success -> {
                    val trace = s.data
                    // A null trace shows the input prompt rather than the empty-data message.
                    if (trace == null) {
                        ZEmpty("请输入样品编号", "扫码或输入编号查看样品流转")
                    } else {
                        ZCard(padding = 16.dp) { SampleTraceHeaderContent(trace, query)(this) }
                        Spacer(Modifier.height(12.dp))
                        // Missing tasks are shown as an empty list.
                        ZCard(padding = 14.dp) { SampleTraceTasksContent(trace.tasks.orEmpty())(this) }
                        Spacer(Modifier.height(12.dp))
                        ZCard(padding = 16.dp) { SampleTraceTrailsContent(trace)(this) }
                        Spacer(Modifier.height(20.dp))
                    }
                }
            }
        }
    }
}
