/*
 * Draws the forgot-password card from state holders that the caller owns and passes in, so every
 * write made here or by the helpers it calls shows up on the next recomposition. The branch shown
 * depends on doneText first, then on step. The buttons pass these holders, not their current
 * values, to requestCode, submit and ResendCodeButton. Those helpers therefore read and write the
 * live state.
 */
package com.rennonex.zhiguan.ui.auth

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.rennonex.zhiguan.ui.kit.ZField
import com.rennonex.zhiguan.ui.kit.ZFormLabel
import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.theme.TBodyStrong
import com.rennonex.zhiguan.ui.theme.TCap
import com.rennonex.zhiguan.ui.theme.TH3
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZFaint
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZSuccess

import kotlinx.coroutines.CoroutineScope

// Card body of the forgot-password flow: step 0 asks for the account, step 1 for the
// verification code, any other step for the new password. A non-blank doneText ends the flow.
@Composable
internal fun ColumnScope.ForgotPasswordCardContent(
    nav: NavHostController,
    scope: CoroutineScope,
    doneText: MutableState<String>,
    step: MutableIntState,
    account: MutableState<String>,
    error: MutableState<String>,
    loading: MutableState<Boolean>,
    maskedPhone: MutableState<String>,
    devCode: MutableState<String>,
    code: MutableState<String>,
    countdown: MutableIntState,
    newPassword: MutableState<String>,
    confirmPassword: MutableState<String>,
) {
    if (doneText.value.isNotBlank()) {
        Text(doneText.value, style = TBodyStrong, color = ZSuccess)
        Spacer(Modifier.height(18.dp))
        // The key is nav, so the lambda is rebuilt only when a different controller is passed.
        // Popping the back stack leaves this card.
        val backToLogin = remember<() -> Unit>(nav) { { nav.popBackStack() } }
        ZPrimaryButton("返回登录", onClick = backToLogin)
    } else {
        // Reading intValue here subscribes this composable to step. Any write to step, from this
        // card or from a helper, redraws the card in the matching branch.
        val currentStep = step.intValue
        if (currentStep != 0) {
            // Any step other than 0 and 1 reaches the new-password form, not only 2.
            if (currentStep != 1) {
                Text("设置新密码", style = TH3, color = ZInk)
                Spacer(Modifier.height(16.dp))
                ZFormLabel("新密码", required = true)
                // The lambda writes straight into the caller's holder. Reading newPassword.value
                // on the next line then shows the typed text.
                val onNewPasswordChange = remember<(String) -> Unit> { { newPassword.value = it } }
                ZField(newPassword.value, placeholder = "至少 6 位", keyboardType = KeyboardType.Password, isPassword = true, onValueChange = onNewPasswordChange)
                Spacer(Modifier.height(14.dp))
                ZFormLabel("确认新密码", required = true)
                val onConfirmPasswordChange = remember<(String) -> Unit> { { confirmPassword.value = it } }
                ZField(confirmPassword.value, placeholder = "请再次输入新密码", keyboardType = KeyboardType.Password, isPassword = true, onValueChange = onConfirmPasswordChange)
                ErrorText(error.value)
                Spacer(Modifier.height(20.dp))
                // Both flags come from loading. While a request runs, the button shows progress
                // and ignores clicks, which blocks duplicate submits.
                val isLoading = loading.value
                val canSubmit = !loading.value
                // The lambda is keyed only on scope, yet it still sees fresh input. It hands
                // submit the holders themselves, so submit reads code, passwords and account at
                // click time.
                val onSubmit = remember<() -> Unit>(scope) {
                    {
                        submit(scope, code, error, newPassword, confirmPassword, loading, account, doneText)
                    }
                }
                ZPrimaryButton("重置密码", enabled = canSubmit, loading = isLoading, onClick = onSubmit)
                Spacer(Modifier.height(10.dp))
                Text("密码重置成功后，其他设备上的登录状态将失效。", style = TCap, color = ZFaint)
            } else {
                Text("输入验证码", style = TH3, color = ZInk)
                Spacer(Modifier.height(6.dp))
                // A blank maskedPhone falls back to the message without a number.
                val str = if (maskedPhone.value.isNotBlank()) "验证码已发送至 " + maskedPhone.value else "验证码已发送"
                Text(str, style = TSmall, color = ZMut)
                // This extra line appears only when devCode holds non-blank text.
                if (devCode.value.isNotBlank()) {
                    Spacer(Modifier.height(6.dp))
                    Text("开发环境验证码：" + devCode.value, style = TSmall, color = ZSuccess)
                }
                Spacer(Modifier.height(16.dp))
                ZFormLabel("验证码", required = true)
                val onCodeChange = remember<(String) -> Unit> { { code.value = it } }
                ZField(
                    code.value,
                    placeholder = "请输入验证码",
                    keyboardType = KeyboardType.Number,
                    trailing = {
                        ResendCodeButton(scope, countdown, account, error, loading, maskedPhone, devCode, code, step)
                    },
                    onValueChange = onCodeChange,
                )
                ErrorText(error.value)
                Spacer(Modifier.height(20.dp))
                // isBlank treats whitespace-only input as empty, so a code of "  " keeps the next
                // button disabled.
                val hasCode = !code.value.isBlank()
                // No request is made at this step. The entered code stays in the code holder and
                // is only used later by submit.
                val onNext = remember<() -> Unit> { { step.intValue = 2 } }
                ZPrimaryButton("下一步", enabled = hasCode, onClick = onNext)
            }
        } else {
            Text("验证身份", style = TH3, color = ZInk)
            Spacer(Modifier.height(6.dp))
            Text("输入登录账号，我们会向绑定的手机号发送验证码。", style = TSmall, color = ZMut)
            Spacer(Modifier.height(16.dp))
            ZFormLabel("账号", required = true)
            val onAccountChange = remember<(String) -> Unit> { { account.value = it } }
            ZField(account.value, placeholder = "工号 / 手机号 / 账号", keyboardType = KeyboardType.Text, onValueChange = onAccountChange)
            ErrorText(error.value)
            Spacer(Modifier.height(20.dp))
            val isLoading = loading.value
            val canRequest = !loading.value
            val onRequestCode = remember<() -> Unit>(scope) {
                {
                    // requestCode is called on scope as its receiver. It gets step and countdown
                    // along with the form holders, so it can move the card forward.
                    scope.requestCode(account, error, loading, maskedPhone, devCode, code, step, countdown)
                }
            }
            ZPrimaryButton("获取验证码", enabled = canRequest, loading = isLoading, onClick = onRequestCode)
        }
    }
}
