package com.rennonex.zhiguan.ui.kit

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.outlined.Book
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.rennonex.zhiguan.ui.theme.ZInk2

/** kit 里用到的图标。 */
object ZIcons {
    val Chat: ImageVector get() = Icons.AutoMirrored.Filled.Chat
    val Book: ImageVector get() = Icons.Outlined.Book
    val ChevR: ImageVector get() = Icons.AutoMirrored.Filled.KeyboardArrowRight
    val Phone: ImageVector get() = Icons.Filled.Phone
}

/**
 * 圆形图标按钮：[desc] 为图标描述，[label] 为读屏朗读的点击动作；
 * [bg] 为底色，[bright] 时再加一圈 [tint] 色描边以示强调。
 */
@Composable
fun ZIconButton(
    icon: ImageVector,
    desc: String,
    onClick: () -> Unit,
    tint: Color = ZInk2,
    bg: Color = Color.Transparent,
    bright: Boolean = false,
    label: String? = null,
) {
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(CircleShape)
            .background(bg)
            .then(if (bright) Modifier.border(1.dp, tint.copy(alpha = 0.35f), CircleShape) else Modifier)
            .clickable(onClickLabel = label, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription = desc, tint = tint, modifier = Modifier.size(20.dp))
    }
}

/**
 * 按压缩放：手指按下时内容缩小到 96%，抬起复原。只观察触摸、不消费，内容自己的点击照常生效。
 */
@Composable
fun ZPressScale(content: @Composable () -> Unit) {
    var pressed by remember { mutableStateOf(false) }
    val scale by animateFloatAsState(if (pressed) 0.96f else 1f, label = "press-scale")
    Box(
        modifier = Modifier
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
            }
            .pointerInput(Unit) {
                awaitEachGesture {
                    awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                    pressed = true
                    waitForUpOrCancellation(pass = PointerEventPass.Initial)
                    pressed = false
                }
            },
    ) {
        content()
    }
}
