/*
 * Wraps Material3 overlays in the app's white surfaces, rounded shapes and theme colors: a modal
 * bottom sheet, a confirm dialog and a fading toast. The sheet and dialog send every dismissal
 * path to one caller callback and keep no visibility state. Callers show them by composing them
 * and hide them by no longer composing them. The toast animates its own alpha for each message but
 * leaves its removal to the caller.
 */
package com.rennonex.zhiguan.ui.kit

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.rennonex.zhiguan.ui.theme.TBody
import com.rennonex.zhiguan.ui.theme.TBodyStrong
import com.rennonex.zhiguan.ui.theme.TH3
import com.rennonex.zhiguan.ui.theme.ZDanger
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZInk2
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZPurple

/**
 * 底部弹层：标题行（右侧关闭）+ 内容。下滑、点遮罩或点关闭都回调 [onClose]。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ZSheet(title: String, onClose: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // skipPartiallyExpanded makes the sheet open straight to full height instead of stopping at a
    // half-expanded position.
    ModalBottomSheet(
        onDismissRequest = onClose,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = Color.White,
        shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
    ) {
        // navigationBarsPadding adds the system navigation bar inset on top of the fixed 20dp, so
        // the last content stays clear of that bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(bottom = 20.dp)
                .navigationBarsPadding(),
        ) {
            Row(Modifier.fillMaxWidth().padding(bottom = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(title, style = TH3, color = ZInk, modifier = Modifier.weight(1f))
                // The close icon calls the same onClose as a swipe or a scrim tap, so callers
                // handle every dismissal in one place. Taking the sheet off screen is left to the
                // caller.
                Icon(
                    Icons.Filled.Close,
                    contentDescription = "关闭",
                    tint = ZMut,
                    modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable(onClick = onClose).padding(4.dp),
                )
            }
            content()
        }
    }
}

/**
 * 确认对话框：[danger] 时确认按钮为红色。
 */
@Composable
fun ZDialog(
    title: String,
    message: String,
    confirmText: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    danger: Boolean = false,
) {
    // Neither button closes the dialog by itself. onConfirm must also stop composing the dialog if
    // it should close, and a back press or outside tap goes to onDismiss, the same as the cancel
    // button.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text(confirmText, style = TBodyStrong, color = if (danger) ZDanger else ZPurple)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("取消", style = TBodyStrong, color = ZMut) }
        },
        title = { Text(title, style = TH3, color = ZInk) },
        text = { Text(message, style = TBody, color = ZInk2) },
        containerColor = Color.White,
    )
}

/**
 * 轻提示：深色圆角条，浮在所在容器底部居中；[message] 为空白时不显示。
 * [duration] 为淡入时长（毫秒）。显隐由调用方控制，定时撤下见 [ZToastAuto]。
 */
@Composable
fun ZToast(message: String, duration: Int) {
    // Returning before remember and LaunchedEffect means a blank message composes nothing, and the
    // next non-blank message starts with fresh animation state.
    if (message.isBlank()) return
    // Restarts the fade for each new message.
    val fade = remember(message) { Animatable(0f) }
    // Both the Animatable and the effect are keyed on message, so a new text restarts the fade
    // from zero. duration goes straight to tween in milliseconds, so 0 shows the toast at once.
    LaunchedEffect(message) { fade.animateTo(1f, tween(duration)) }
    // fillMaxSize with BottomCenter pins the pill 72dp above the bottom of whatever container
    // hosts it, and the 32dp side margins limit its width.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 32.dp, vertical = 72.dp),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // alpha is applied before clip and background, so the fade covers the dark pill as well as
        // the text.
        Text(
            message,
            style = TBody,
            color = Color.White,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .alpha(fade.value)
                .clip(RoundedCornerShape(12.dp))
                .background(Color(0xE6101A33))
                .padding(horizontal = 16.dp, vertical = 10.dp),
        )
    }
}
