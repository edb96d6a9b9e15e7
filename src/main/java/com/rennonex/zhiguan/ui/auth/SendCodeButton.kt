/*
 * Renders the link that requests an SMS code and runs that request, sharing form state with the
 * login screen through the MutableState fields. A tap checks the phone number, marks the request
 * as sending, and calls Repos.Auth.sendSmsCode in the given scope. The result either fills in the
 * code and a hint, or sets an error. The sending flag and the countdown together gate the link, so
 * it cannot be tapped during a request or while the countdown is not zero.
 */
package com.rennonex.zhiguan.ui.auth

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.theme.ZFaint
import com.rennonex.zhiguan.ui.theme.ZPurple

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class SendCodeButton(
    private val scope: CoroutineScope,
    private val sendingState: MutableState<Boolean>,
    private val countdownState: MutableIntState,
    private val phoneState: MutableState<String>,
    private val smsErrorState: MutableState<String>,
    private val smsCodeState: MutableState<String>,
    private val devHintState: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        // Sending takes priority over the countdown, so the label does not show seconds while a
        // request is in flight.
        val label = if (readSending(sendingState)) "发送中…" else if (readCountdown(
                countdownState)> 0
        ) "${readCountdown(countdownState)}s 后重发" else "获取验证码"
        androidx.compose.material3.Text(
            text = label,
            modifier = Modifier.clickable(
                enabled = !readSending(sendingState) && readCountdown(countdownState) == 0,
            ) {
                // Input made only of whitespace is rejected here; the number is trimmed only when
                // it is sent.
                if (readPhone(phoneState).isBlank()) {
                    writeSmsError(smsErrorState, "请先输入手机号")
                    return@clickable
                }
                writeSending(sendingState, true)
                writeSmsError(smsErrorState, "")
                scope.launch {
                    try {
                        val resp = Repos.Auth.sendSmsCode(readPhone(phoneState).trim())
                        // The countdown is set only on success, so after a failed send the link
                        // stays enabled for an immediate retry.
                        writeCountdown(countdownState, 60)
                        if (!resp.devCode.isNullOrBlank()) {
                            // A non-blank devCode is copied straight into the code field, so the
                            // user does not have to type it.
                            writeSmsCode(smsCodeState, resp.devCode ?: "")
                            writeDevHint(devHintState, "开发环境验证码：${resp.devCode}")
                        } else {
                            writeDevHint(devHintState, "验证码已发送，${resp.expireMinutes ?: 5} 分钟内有效")
                        }
                    } catch (e: Exception) {
                        writeSmsError(smsErrorState, e.smsMessage())
                    } finally {
                        // Runs after success and failure alike, so an exception does not leave the
                        // link stuck in the sending state.
                        writeSending(sendingState, false)
                    }
                }
            },
            color = if (readCountdown(countdownState) <= 0 && !readSending(sendingState)) ZPurple
            else ZFaint,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
