/*
 * Shows a sample's transfer trail under a heading as a timeline, or muted placeholder text when
 * trace.trails is null or empty. Each trail becomes one TimelineStep, all marked done, carrying
 * its action or a fallback label, its operation time through Fmt.shortTime, and a detail line.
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
import com.rennonex.zhiguan.data.remote.SampleTrace
import com.rennonex.zhiguan.ui.kit.TimelineStep
import com.rennonex.zhiguan.ui.kit.ZTimeline
import com.rennonex.zhiguan.ui.theme.TH3
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut

internal class SampleTraceTrailsContent(private val trace: SampleTrace) {

    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text("流转轨迹", color = ZInk, style = TH3)
        Spacer(Modifier.height(12.dp))
        val trails = trace.trails.orEmpty()
        if (trails.isEmpty()) Text("暂无流转记录", color = ZMut, style = TSmall) else ZTimeline(
            trails.map { trail ->
                TimelineStep(
                    trail.action ?: "流转",
                    Fmt.shortTime(trail.operatedAt),
                    listOfNotNull(trail.operator, trail.location, trail.remark).joinToString(" · "),
                    done = true,
                )
            },
        )
    }

}
