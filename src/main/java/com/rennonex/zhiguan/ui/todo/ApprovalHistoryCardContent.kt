/*
 * Renders the flow-history section of an approval card: a heading, then either an empty-state line
 * or a timeline with one step per history entry. Each entry's action, time, actor and comment
 * become one TimelineStep, so the timeline keeps the order of the list passed in.
 */
package com.rennonex.zhiguan.ui.todo

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.WorkflowTaskHistory
import com.rennonex.zhiguan.ui.kit.TimelineStep
import com.rennonex.zhiguan.ui.kit.ZTimeline
import com.rennonex.zhiguan.ui.theme.TH3
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut
import kotlin.collections.listOfNotNull

@Composable
internal fun ColumnScope.ApprovalHistoryCardContent(
    histories: List<WorkflowTaskHistory>,
) {
    Text("流转记录", style = TH3, color = ZInk)
    Spacer(Modifier.height(12.dp))
    // An empty list shows a muted message instead of an empty timeline.
    if (histories.isEmpty()) {
        Text("暂无流转记录", style = TSmall, color = ZMut)
    } else {
        ZTimeline(
            histories.map { item ->
                TimelineStep(
                    title = actionLabel(item.action),
                    time = Fmt.shortTime(item.createdAt),
                    sub = listOfNotNull(
                        displayActor(item.operator),
                        item.comment,
                    ).joinToString(" · "),
                    done = true,
                )
            },
        )
    }
}
