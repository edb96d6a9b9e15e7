/*
 * Renders a small, bold, purple text link that flips a shared show-password flag when tapped. The
 * owner of showPwdState decides how the password field reacts.
 */
package com.rennonex.zhiguan.ui.auth

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.rennonex.zhiguan.ui.theme.ZPurple

private class PwdToggleLabel(
    private val showPwdState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // The label names the action a tap will take: 隐藏 while the password is visible, 显示 while
        // it is hidden.
        val label = if (readPwdShown(showPwdState)) "隐藏" else "显示"
        androidx.compose.material3.Text(
            text = label,
            modifier = Modifier.clickable {
                writePwdShown(showPwdState, !readPwdShown(showPwdState))
            },
            color = ZPurple,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
