/*
 * Builds the trailing tags of one punch row: an optional scene tag followed by an anomaly tag that
 * is always shown. The scene is normalised before matching, and only three scene values get a tag,
 * each with its own tone.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.AttendancePunchRecord
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZTone
import java.util.Locale

/** 打卡行的场景标 + 异常标。 */
class AttendancePunchRowContent(private val record: AttendancePunchRecord) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Trimming and lowercasing with Locale.ROOT lets " Trip " match "trip" whatever the device
        // locale; a null scene skips the scene tag.
        val scene = record.scene?.trim()?.lowercase(Locale.ROOT)
        if (scene != null) {
            // Any other scene value matches no branch and draws nothing.
            when (scene) {
                "outing", "trip", "project" -> {
                    ZTag(
                        Fmt.sceneLabel(scene),
                        tone = when (scene) {
                            "project" -> ZTone.Purple
                            "trip" -> ZTone.Blue
                            else -> ZTone.Orange
                        }
                    )
                    // The spacer is emitted only together with a scene tag, so a lone anomaly tag
                    // has no leading gap.
                    Spacer(Modifier.width(6.dp))
                }
            }
        }
        // A null status still goes through both Fmt calls; the tone is green only when
        // Fmt.anomalyNormal reports normal, orange otherwise.
        ZTag(Fmt.anomalyLabel(record.anomalyStatus), tone = if (Fmt.anomalyNormal(record.anomalyStatus)) ZTone.Green else ZTone.Orange)
    }
}
