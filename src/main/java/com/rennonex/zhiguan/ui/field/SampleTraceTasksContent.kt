/*
 * Lists the testing tasks linked to a sample under a heading, one ZListRow per TaskTraceNode in
 * list order. Each row's title is the test item, its subtitle joins the test standard with a
 * summary of the raw data versions, and its trailing slot reuses SampleTraceTaskTagContent for the
 * status tag.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.TaskTraceNode
import com.rennonex.zhiguan.ui.kit.ZDivider
import com.rennonex.zhiguan.ui.kit.ZListRow
import com.rennonex.zhiguan.ui.theme.TH3
import com.rennonex.zhiguan.ui.theme.ZInk

internal class SampleTraceTasksContent(private val tasks: List<TaskTraceNode>) {

    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text("关联检测任务", color = ZInk, style = TH3)
        Spacer(Modifier.height(4.dp))
        tasks.forEachIndexed { index, node ->
            val task = node.task
            // takeIf turns an empty list into null so listOfNotNull drops it; records with
            // versions 2 and null give "V2 …、V1 …", a missing version shown as 1.
            val raw = node.rawDatas.orEmpty().takeIf { it.isNotEmpty() }?.joinToString("、") {
                "V${it.version ?: "1"} ${Fmt.judgementLabel(it.result)}"
            }
            ZListRow(
                task?.testItem ?: "检测任务",
                listOfNotNull(task?.testStandard, raw).joinToString(" · ").ifBlank { "暂无原始记录" },
                trailing = { SampleTraceTaskTagContent(task)(this) },
            )
            // Dividers go only between rows, so none follows the last one.
            if (index < tasks.lastIndex) ZDivider()
        }
    }

}
