/*
 * Renders a small resend label driven by the shared countdown state; while seconds remain it shows
 * them in a faint colour and ignores taps, and at zero it turns purple and a tap hands every
 * passed state holder to requestCode on the given scope.
 */
package com.rennonex.zhiguan.ui.auth

import androidx.compose.foundation.clickable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp

import com.rennonex.zhiguan.ui.theme.ZFaint
import com.rennonex.zhiguan.ui.theme.ZPurple

import kotlinx.coroutines.CoroutineScope

/**
 * 「重新发送」按钮：
 * - 倒计时 > 0 秒显示「Xs 后重发」；倒计时归 0 后可点击重发
 */
@Composable
internal fun ResendCodeButton(
    scope: CoroutineScope,
    countdown: MutableIntState,
    account: MutableState<String>,
    error: MutableState<String>,
    loading: MutableState<Boolean>,
    maskedPhone: MutableState<String>,
    devCode: MutableState<String>,
    code: MutableState<String>,
    step: MutableIntState
) {
    // Reading intValue during composition makes each countdown change redraw the label, so 5 shows
    // "5s 后重发"; a negative value falls to "重新发送" yet stays unclickable.
    val text = if (countdown.intValue > 0) "${countdown.intValue}s 后重发" else "重新发送"
    Text(
        text = text,
        color = if (countdown.intValue > 0) ZFaint else ZPurple,
        fontSize = 12.sp,
        modifier = Modifier.clickable(enabled = countdown.intValue == 0) {
            // requestCode takes countdown last, unlike this function's parameter order.
            scope.requestCode(account, error, loading, maskedPhone, devCode, code, step, countdown)
        }
    )
}
