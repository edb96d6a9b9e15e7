/*
 * Runs a three-step password reset: enter an account, enter the code sent to the bound phone, then
 * set a new password. ForgotPasswordScreen keeps all form state in remembered MutableState objects
 * and passes them to requestCode and submit. Those two functions check the input, launch a
 * coroutine on the screen's scope, call Repos.Auth, and write the result or an error back into
 * that state, which recomposes the card. Step 1 is reached only when requestCode succeeds, and
 * step 2 only through the "下一步" button. A non-blank doneMsg, set only by a successful submit,
 * opens the completion sheet.
 */
package com.rennonex.zhiguan.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.remote.ApiException
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.data.session.SessionStore
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZField
import com.rennonex.zhiguan.ui.kit.ZPage
import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.kit.ZSecondaryButton
import com.rennonex.zhiguan.ui.kit.ZSheet
import com.rennonex.zhiguan.ui.kit.ZTopBar
import com.rennonex.zhiguan.ui.theme.ZDanger
import com.rennonex.zhiguan.ui.theme.ZFaint
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZLine
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZPurple
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 找回密码。
 *
 * 三步：① 输入账号 ② 核对脱敏手机号 + 验证码 ③ 设置新密码。
 * 返回 devCode 时直接回填验证码。
 * 端点 404/401（服务端未开通）→ 界面提示联系管理员，不崩溃。
 */
@Composable
fun ForgotPasswordScreen(nav: NavHostController) {
    // Only 0 and 1 are matched by the when below; any other value, in practice 2, shows the
    // new-password form.
    val step = remember { mutableIntStateOf(0) }
    // Prefills the account last stored in the session, or starts empty when there is none.
    val account = remember { mutableStateOf(SessionStore.lastAccount ?: "") }
    val code = remember { mutableStateOf("") }
    val newPwd = remember { mutableStateOf("") }
    val confirm = remember { mutableStateOf("") }
    val maskedPhone = remember { mutableStateOf("") }
    val devCode = remember { mutableStateOf("") }
    // Seconds left before a resend is allowed; 0 enables the resend button.
    val countdown = remember { mutableIntStateOf(0) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    val doneMsg = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    // 倒计时（重发验证码）。
    LaunchedEffect(countdown.intValue) {
        // The effect is keyed on the countdown, so each decrement restarts it: 60 waits one
        // second, becomes 59, and so on until 0, where nothing more is scheduled. Leaving the
        // screen cancels the pending delay.
        if (countdown.intValue > 0) {
            delay(1000)
            countdown.intValue -= 1
        }
    }

    // Local wrappers bind the screen's state so button callbacks can call them without arguments.
    fun requestCode() = scope.requestCode(account, error, loading, maskedPhone, devCode, code, step, countdown)
    fun submit() = submit(scope, code, error, newPwd, confirm, loading, account, doneMsg)

    ZPage {
        ZTopBar(title = "找回密码", onBack = { nav.popBackStack() })
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 16.dp)
        ) {
            StepBar(step.intValue)
            Spacer(Modifier.height(18.dp))
            ZCard(padding = 20.dp, cornerRadius = 20.dp) {
                when (step.intValue) {
                    0 -> { // ① 输入账号
                        ZField(account.value, { account.value = it }, "账号（工号 / 手机号）")
                        ErrorText(error.value)
                        ZPrimaryButton("获取验证码", loading = loading.value) { requestCode() }
                    }
                    1 -> { // ② 核对脱敏手机号 + 验证码
                        Text(buildString {
                            append("验证码已发送至 ")
                            // Falls back to a generic phrase when the server returned no masked
                            // phone number.
                            append(maskedPhone.value.ifBlank { "已绑定手机" })
                            append("，10 分钟内有效")
                        }, color = ZMut, fontSize = 12.sp, lineHeight = 18.sp)
                        // Shown only when the server returned a devCode, which requestCode has
                        // also copied into the code field.
                        if (devCode.value.isNotBlank()) {
                            Spacer(Modifier.height(8.dp))
                            Text("开发环境验证码：${devCode.value}", color = ZPurple, fontSize = 11.5.sp)
                        }
                        Spacer(Modifier.height(12.dp))
                        ZField(code.value, { code.value = it }, "验证码", keyboardType = KeyboardType.Number)
                        Spacer(Modifier.height(10.dp))
                        // Resending is disabled while counting down, and the label shows the
                        // remaining time, for example "重新发送（45s）".
                        ZSecondaryButton(
                            if (countdown.intValue > 0) "重新发送（${countdown.intValue}s）" else "重新发送验证码",
                            enabled = countdown.intValue == 0
                        ) { requestCode() }
                        ErrorText(error.value)
                        // Only checks that the code is not blank; no request is made here, and the
                        // code first reaches the server in submit's resetPassword call.
                        ZPrimaryButton("下一步", loading = loading.value) {
                            if (code.value.isBlank()) error.value = "请输入验证码" else { error.value = ""; step.intValue = 2 }
                        }
                    }
                    else -> { // ③ 设置新密码
                        ZField(newPwd.value, { newPwd.value = it }, "新密码（至少 6 位）")
                        Spacer(Modifier.height(10.dp))
                        ZField(confirm.value, { confirm.value = it }, "确认新密码")
                        ErrorText(error.value)
                        ZPrimaryButton("提交", loading = loading.value) { submit() }
                    }
                }
                // 完成态 sheet。
                if (doneMsg.value.isNotBlank()) {
                    ZSheet("", onClose = { nav.popBackStack() }) {
                        Text("重置成功", fontWeight = FontWeight.Bold, fontSize = 16.sp, color = ZInk)
                        Spacer(Modifier.height(12.dp))
                        Text(doneMsg.value, color = ZMut, fontSize = 13.sp, lineHeight = 20.sp)
                        Spacer(Modifier.height(18.dp))
                        ZPrimaryButton("返回登录") { nav.popBackStack() }
                    }
                }
            }
        }
    }
}

// 请求验证码：成功后进入第二步并开始 60 秒倒计时。
internal fun CoroutineScope.requestCode(
    account: MutableState<String>,
    error: MutableState<String>,
    loading: MutableState<Boolean>,
    maskedPhone: MutableState<String>,
    devCode: MutableState<String>,
    code: MutableState<String>,
    step: MutableIntState,
    countdown: MutableIntState,
) {
    // A blank account sets the error and returns before loading is turned on or any coroutine
    // starts.
    if (account.value.isBlank()) {
        error.value = "请输入账号（工号 / 手机号）"
        return
    }
    // Loading is set before launching and cleared in finally, so it resets whether the call
    // succeeds or throws.
    loading.value = true; error.value = ""
    launch {
        try {
            val r = Repos.Auth.forgotPassword(account.value.trim())
            maskedPhone.value = r.maskedPhone ?: ""
            devCode.value = r.devCode ?: ""
            // Autofills the code field only when a devCode exists; otherwise the user's current
            // input is kept.
            if (devCode.value.isNotBlank()) code.value = devCode.value
            // On a resend from step 1 the step stays at 1 and the countdown restarts at 60, which
            // retriggers the LaunchedEffect.
            step.intValue = 1
            countdown.intValue = 60
        } catch (e: Exception) {
            // The step and countdown stay unchanged on failure, so the user remains on the same
            // step.
            error.value = e.forgotMessage()
        } finally {
            loading.value = false
        }
    }
}

// 校验输入后提交新密码。
internal fun submit(
    scope: CoroutineScope,
    code: MutableState<String>,
    error: MutableState<String>,
    newPwd: MutableState<String>,
    confirm: MutableState<String>,
    loading: MutableState<Boolean>,
    account: MutableState<String>,
    doneMsg: MutableState<String>,
) {
    // The first failing rule wins. For example, code "123456" with a 5-character password reports
    // the length error even when the confirmation also differs.
    when {
        code.value.isBlank() -> error.value = "请输入验证码"
        newPwd.value.length < 6 -> error.value = "新密码至少 6 位"
        newPwd.value != confirm.value -> error.value = "两次输入的密码不一致"
        else -> {
            loading.value = true; error.value = ""
            scope.launch {
                try {
                    // The account and code are trimmed, but both passwords are sent exactly as
                    // typed, confirmation included.
                    Repos.Auth.resetPassword(
                        account = account.value.trim(),
                        code = code.value.trim(),
                        newPassword = newPwd.value,
                        confirmPassword = confirm.value
                    )
                    // Reached only if resetPassword returns without throwing; this non-blank text
                    // is what opens the success sheet.
                    doneMsg.value = "密码已重置，请使用新密码登录"
                } catch (e: Exception) {
                    error.value = e.forgotMessage()
                } finally {
                    loading.value = false
                }
            }
        }
    }
}

/** 三步进度条。 */
@Composable
private fun StepBar(current: Int) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // The label index i is compared with the current step to colour each circle, label and
        // connector.
        listOf("验证身份", "输入验证码", "设置密码").forEachIndexed { i, label ->
            val active = i <= current
            // A circle is active when i <= current. For current = 1, circles 1 and 2 are purple
            // and circle 3 is grey.
            Box(
                modifier = Modifier.size(22.dp).background(if (active) ZPurple else Color(0xFFE8EAF2), RoundedCornerShape(50)),
                contentAlignment = Alignment.Center
            ) { Text("${i + 1}", fontSize = 11.sp, color = if (active) Color.White else ZFaint, fontWeight = FontWeight.Bold) }
            Spacer(Modifier.width(6.dp))
            Text(label, fontSize = 11.5.sp, color = if (active) ZInk else ZFaint)
            // Connectors are drawn only after the first two labels, giving two lines between three
            // steps.
            if (i < 2) {
                Spacer(Modifier.width(6.dp))
                // A connector is tinted only once the step after it is reached (i < current). For
                // current = 1, the first line is purple and the second is grey. Both use
                // weight(1f), so they share the leftover row width equally.
                Box(modifier = Modifier.weight(1f).height(1.dp).background(if (i < current) ZPurple.copy(alpha = 0.5f) else ZLine))
                Spacer(Modifier.width(6.dp))
            }
        }
    }
}

/**
 * Emits nothing for a blank message, so no empty gap is left under the fields.
 */
@Composable
internal fun ErrorText(s: String) {
    if (s.isNotBlank()) { Spacer(Modifier.height(10.dp)); Text(s, color = ZDanger, fontSize = 11.5.sp, lineHeight = 16.sp) }
}

/** 出错信息：404/401 提示服务端未开通（不崩溃），其余走 displayMessage。 */
private fun Throwable.forgotMessage(): String = when {
    // Both requestCode and submit route their exceptions here, so either kind from either call
    // produces this same fixed message.
    this is ApiException && (kind == ApiException.Kind.NotFound || kind == ApiException.Kind.Unauthorized) ->
        "服务端尚未开通找回密码，请联系企业管理员重置密码。"
    else -> displayMessage()
}
