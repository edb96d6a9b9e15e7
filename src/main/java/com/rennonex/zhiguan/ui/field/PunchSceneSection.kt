/*
 * Shows the punch scene header and chip picker, then a fence status line and optional trip and
 * outing lines taken from punchCtx. The header and highlighted chip follow effectiveScene, while
 * tapping a chip only writes the scene key into sceneOverride. All three blocks read the same
 * nullable punchCtx, so a null context shows just the picker and the fence placeholder.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.PunchContext
import com.rennonex.zhiguan.ui.kit.ZChips
import com.rennonex.zhiguan.ui.theme.TCap
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZDanger
import com.rennonex.zhiguan.ui.theme.ZFaint
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZPurple
import com.rennonex.zhiguan.ui.theme.ZSuccess

/** 打卡场景区：场景 Chip + 围栏 + 出差/外出动态场景。 */
@Composable
internal fun ColumnScope.PunchSceneSection(
    availableScenes: List<String>,
    effectiveScene: String,
    punchCtx: PunchContext?,
    sceneOverride: MutableState<String>,
) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("打卡场景", color = ZMut, style = TSmall)
                Text(Fmt.sceneLabel(effectiveScene), color = ZPurple, style = TSmall)
            }
            Spacer(Modifier.height(10.dp))
            ZChips(
                options = availableScenes.map { Triple(it, Fmt.sceneLabel(it).removeSuffix("打卡"), null) },
                selected = effectiveScene,
                onSelect = { sceneOverride.value = it },
            )

            // 围栏判定：按围栏状态决定提示文字颜色
            val fence = punchCtx?.fence
            // Order matters: the missing-fence case comes first, then an unconfigured fence is
            // muted before inRange is read, so only a configured fence outside range gets the
            // danger colour.
            val fenceColor = when {
                fence == null -> ZFaint
                !fence.configured -> ZMut
                fence.inRange -> ZSuccess
                else -> ZDanger
            }
            Spacer(Modifier.height(8.dp))
            // A fence with a null message also falls back to the placeholder, but keeps the colour
            // of its state.
            Text(fence?.message ?: "定位后显示打卡范围", color = fenceColor, style = TCap)

            // 动态场景（出差 / 外出）：仅在存在时出现
            punchCtx?.trip?.let {
                Spacer(Modifier.height(6.dp))
                Text(
                    "出差：${it.destination ?: "已审批"}（${it.startDate ?: ""} ~ ${it.endDate ?: ""}）",
                    color = ZMut, style = TCap,
                )
            }
            punchCtx?.outing?.let {
                Spacer(Modifier.height(6.dp))
                Text(
                    "外出：${it.destination ?: "已审批"}（${it.startDate ?: ""} ~ ${it.endDate ?: ""}）",
                    color = ZMut, style = TCap,
                )
            }
}
