/*
 * Draws the show/hide label for payslip amounts and drives the shared revealed flag. Hiding
 * happens at once on tap. Showing needs a successful biometric or screen-lock prompt, and the flag
 * flips only in that prompt's success callback. Prompt errors, and the case where no prompt can
 * start, are written to the toast state. Content and invoke draw the same label with the same
 * rules; invoke routes its clicks through onRevealClick.
 */
package com.rennonex.zhiguan.ui.payroll

import android.content.Context

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rennonex.zhiguan.ui.common.promptBiometric
import com.rennonex.zhiguan.ui.theme.ZPurple

internal class PayslipRevealAction(
    private val context: Context,
    private val revealed: MutableState<Boolean>,
    private val toast: MutableState<String>,
) {
    @Composable
    fun RowScope.Content() {
        // Because padding comes after clickable, the 8dp margin lies inside the click area and
        // enlarges the tap target.
        Text(
            if (revealed.value) "隐藏金额" else "查看金额",
            Modifier
                .clickable {
                    if (revealed.value) {
                        revealed.value = false
                    } else {
                        // The prompt is asynchronous, so revealed stays false until onSuccess
                        // fires. A failed or cancelled check leaves it false and only sets the
                        // toast.
                        val ok = context.promptBiometric(
                            "查看工资条金额", "请验证指纹、人脸或锁屏密码",
                            onSuccess = { revealed.value = true },
                            onError = { toast.value = it },
                        )
                        // A false return means no prompt was shown, so no callback will run. This
                        // message is the user's only feedback.
                        if (!ok) toast.value = "请先在系统设置中录入指纹或锁屏密码"
                    }
                }
                .padding(8.dp),
            color = ZPurple,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(
            if (revealed.value) "隐藏金额" else "查看金额",
            modifier = Modifier.clickable(onClick = ::onRevealClick).padding(8.dp),
            color = ZPurple,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    private fun onRevealClick() {
        // Hiding amounts needs no verification. The early return stops a second prompt from
        // starting.
        if (revealed.value) {
            revealed.value = false
            return
        }
        // Returns false when no fingerprint, face or screen lock is enrolled
        val launched = context.promptBiometric(
            "查看工资条金额",
            "请验证指纹、人脸或锁屏密码",
            { revealed.value = true },
            { toast.value = it },
        )
        // Same fallback as in Content, so both entry points behave alike when nothing is enrolled.
        if (!launched) toast.value = "请先在系统设置中录入指纹或锁屏密码"
    }
}
