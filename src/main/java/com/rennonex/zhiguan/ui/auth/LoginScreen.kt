/*
 * Renders the employee login screen, with a password form, an SMS-code form and an optional
 * biometric quick-login card, and sends every successful login to "home". Form fields, the resend
 * countdown and the SMS and biometric errors live in local remembered state. The shared login
 * error, the busy flag and the tenant list come from AppViewModel state, so the screen recomposes
 * when the view model updates them. If a login fills tenantOptions, a sheet appears and the same
 * login is repeated with the chosen tenant id. The smsMessage extension turns send-code failures
 * into the text shown under the SMS form.
 */
package com.rennonex.zhiguan.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import com.rennonex.zhiguan.AppViewModel
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.data.remote.ApiException
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.session.SessionStore
import com.rennonex.zhiguan.ui.common.biometricReady
import com.rennonex.zhiguan.ui.common.promptBiometric
import com.rennonex.zhiguan.ui.kit.ZAvatar
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.kit.ZField
import com.rennonex.zhiguan.ui.kit.ZFormLabel
import com.rennonex.zhiguan.ui.kit.ZSegment
import com.rennonex.zhiguan.ui.kit.ZSheet
import com.rennonex.zhiguan.ui.theme.ZBg
import com.rennonex.zhiguan.ui.theme.ZDanger
import com.rennonex.zhiguan.ui.theme.ZFaint
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZPurple
import com.rennonex.zhiguan.ui.theme.ZSuccess
import com.rennonex.zhiguan.ui.theme.TBodyStrong
import com.rennonex.zhiguan.ui.theme.TCap

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Each login path (quick, password, SMS, and the tenant retry) ends in enterHome when its
 * onSuccess fires. Failures show up through local error state or through app.loginError.
 */
@Composable
fun LoginScreen(nav: NavHostController, app: AppViewModel) {
    // Holds the key of the selected segment, either "pwd" or "sms". Any value other than "pwd"
    // renders the SMS branch.
    var mode by remember { mutableStateOf("pwd") }
    // Prefilled from SessionStore.lastAccount when the screen first composes. A null value becomes
    // an empty field.
    var account by remember { mutableStateOf(SessionStore.lastAccount ?: "") }
    var password by remember { mutableStateOf("") }
    var showPwd by remember { mutableStateOf(false) }
    var phone by remember { mutableStateOf("") }
    var smsCode by remember { mutableStateOf("") }
    // Set only after a successful send that returned a non-blank devCode. It is not reset by
    // switching modes or by later sends.
    var devHint by remember { mutableStateOf("") }
    // Seconds left before another code can be requested. Zero means the send link is enabled.
    var countdown by remember { mutableIntStateOf(0) }
    var sending by remember { mutableStateOf(false) }
    // Local to the SMS form. When it is non-blank it takes precedence over the view model's login
    // error there.
    var smsError by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    // Read through Compose state delegates, so changes made by AppViewModel recompose this screen.
    val error by app.loginError
    val loading by app.loggingIn
    val tenantOptions by app.tenantOptions

    // Computed once because remember has no keys, so settings that change while the screen stays
    // composed do not show or hide the card. It needs a remaining session, the biometric-login
    // setting and a ready biometric sensor.
    val bioAvailable = remember {
        SessionStore.isLoggedIn && SessionStore.biometricLogin && ctx.biometricReady()
    }
    var bioError by remember { mutableStateOf("") }

    // Removing "login" from the back stack (inclusive) means pressing back on home does not return
    // to this screen.
    fun enterHome() {
        nav.navigate("home") { popUpTo("login") { inclusive = true } }
    }

    // The effect is keyed on countdown. Each decrement changes the key, which restarts the effect
    // for the next second, and the chain stops at zero. For example, 60 reaches 0 after about 60
    // one-second steps. The countdown stops if the screen leaves composition.
    LaunchedEffect(countdown) { if (countdown > 0) { delay(1000); countdown -= 1 } }

    Box(Modifier.fillMaxSize().background(ZBg)) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        // —— 品牌紫渐变头区 ——
        Box(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(bottomStart = 30.dp, bottomEnd = 30.dp))
                .background(Brush.verticalGradient(listOf(ZPurple, Color(0xFF6C4CF0))))
                .statusBarsPadding()
                .padding(start = 26.dp, end = 26.dp, top = 44.dp, bottom = 46.dp),
        ) {
            Column {
                Box(
                    Modifier.size(54.dp).clip(RoundedCornerShape(16.dp)).background(Color.White.copy(0.2f)),
                    contentAlignment = Alignment.Center,
                ) { Text("证", color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold) }
                Spacer(Modifier.height(20.dp))
                Text("欢迎回来", color = Color.White, fontSize = 25.sp, fontWeight = FontWeight.ExtraBold)
                Spacer(Modifier.height(5.dp))
                Text("登录员工工作台，处理待办与现场任务", color = Color.White.copy(0.78f), fontSize = 12.sp)
            }
        }

        // The negative offset pulls the cards up by 24 dp so they overlap the rounded bottom of
        // the header.
        Column(Modifier.padding(horizontal = 20.dp).offset(y = (-24).dp)) {
            if (bioAvailable) {
                ZCard(cornerRadius = 16.dp, padding = 18.dp) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        ZAvatar(SessionStore.displayName ?: "员", 44.dp)
                        Spacer(Modifier.width(12.dp))
                        Column(Modifier.weight(1f)) {
                            Text(SessionStore.displayName ?: "上次登录账号", color = ZInk, style = TBodyStrong)
                            Text(SessionStore.username ?: "", color = ZMut, style = TCap)
                        }
                        Text("指纹 / 人脸", color = ZPurple, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.height(12.dp))
                    // The button first clears the old error and then shows the system prompt. Only
                    // a passed prompt calls app.quickLogin. Both prompt errors and quick-login
                    // failures are written to bioError, which is shown under the button.
                    ZPrimaryButton(
                        text = "快速登录",
                        enabled = !loading,
                        loading = loading,
                        onClick = {
                            bioError = ""
                            val started = ctx.promptBiometric(
                                title = "快速登录",
                                subtitle = "验证指纹或面容后进入员工工作台",
                                onSuccess = {
                                    app.quickLogin(
                                        onSuccess = { enterHome() },
                                        onFailure = { bioError = it },
                                    )
                                },
                                onError = { bioError = "生物识别未通过：$it" },
                            )
                            if (!started) {
                                // promptBiometric returned false, meaning no prompt was shown, so
                                // the user is pointed to the password form instead.
                                bioError = "当前设备未启用生物识别，请使用账号密码登录"
                            }
                        },
                    )
                    if (bioError.isNotBlank()) {
                        Spacer(Modifier.height(8.dp))
                        Text(bioError, color = ZDanger, fontSize = 11.5.sp, lineHeight = 16.sp)
                    }
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "退出登录后需重新输入账号密码；日常可用「登录安全」中的应用锁验证身份。",
                        color = ZMut, style = TCap, lineHeight = 16.sp,
                    )
                }
                Spacer(Modifier.height(12.dp))
            }

            // —— 登录表单卡 ——
            ZCard(cornerRadius = 20.dp, padding = 20.dp) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
                    // Switching tabs clears only the local SMS error. The view model's login error
                    // stays and can show in either tab.
                    ZSegment(
                        options = listOf("pwd" to "账号登录", "sms" to "验证码登录"),
                        selected = mode,
                        onSelect = { mode = it; smsError = "" },
                    )
                }
                Spacer(Modifier.height(16.dp))

                if (mode == "pwd") {
                    ZFormLabel("账号", required = true)
                    ZField(account, { account = it }, "请输入工号 / 手机号 / 账号", keyboardType = KeyboardType.Text)
                    Spacer(Modifier.height(14.dp))
                    ZFormLabel("密码", required = true)
                    ZField(
                        value = password, onValueChange = { password = it }, placeholder = "请输入密码",
                        isPassword = !showPwd,
                        trailing = {
                            Text(
                                if (showPwd) "隐藏" else "显示",
                                color = ZPurple, fontSize = 12.sp,
                                modifier = Modifier.clickable { showPwd = !showPwd }.padding(6.dp),
                            )
                        },
                    )
                    // In password mode only the view model's error is shown.
                    if (error.isNotBlank()) { Spacer(Modifier.height(10.dp)); Text(error, color = ZDanger, fontSize = 11.5.sp, lineHeight = 16.sp) }
                    Spacer(Modifier.height(20.dp))
                    // The button is disabled while loggingIn is true, which keeps a second tap
                    // from starting another login. Only onSuccess is passed, so failures reach
                    // this screen through app.loginError.
                    ZPrimaryButton("登录", enabled = !loading, loading = loading) {
                        app.login(account, password, onSuccess = { enterHome() })
                    }
                } else {
                    ZFormLabel("手机号", required = true)
                    ZField(phone, { phone = it }, "请输入登录手机号", keyboardType = KeyboardType.Phone)
                    Spacer(Modifier.height(14.dp))
                    ZFormLabel("验证码", required = true)
                    ZField(smsCode, { smsCode = it }, "请输入短信验证码", keyboardType = KeyboardType.Number,
                        trailing = {
                            val canSend = !sending && countdown == 0
                            Text(
                                if (countdown > 0) "${countdown}s" else "获取验证码",
                                color = if (canSend) ZPurple else ZMut, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                                modifier = Modifier.clickable(enabled = canSend) {
                                    // sending disables the link for the length of the request.
                                    // countdown is set to 60 only after the request succeeds, so a
                                    // failed send can be retried at once. The finally block resets
                                    // sending whether the request succeeds or throws.
                                    scope.launch {
                                        sending = true
                                        smsError = ""
                                        try {
                                            // The phone number is trimmed before sending, so stray
                                            // spaces from input do not reach the request.
                                            val devCode = Repos.Auth.sendSmsCode(phone.trim()).devCode
                                            countdown = 60
                                            // 测试环境会直接返回验证码，自动回填
                                            if (!devCode.isNullOrBlank()) {
                                                // Fills the code field with the returned code, so
                                                // the user can log in without typing it.
                                                smsCode = devCode
                                                devHint = "测试环境验证码：$devCode"
                                            }
                                        } catch (e: Exception) {
                                            // Any exception from sending is turned into display
                                            // text by smsMessage, defined below.
                                            smsError = e.smsMessage()
                                        } finally {
                                            sending = false
                                        }
                                    }
                                }.padding(6.dp),
                            )
                        })
                    if (devHint.isNotBlank()) { Spacer(Modifier.height(8.dp)); Text(devHint, color = ZSuccess, fontSize = 11.5.sp, lineHeight = 16.sp) }
                    // The local SMS error wins over the view model's error. For example, a blank
                    // smsError with an error of "x" shows "x", while a non-blank smsError hides
                    // the login error.
                    val errText = smsError.ifBlank { error }
                    if (errText.isNotBlank()) { Spacer(Modifier.height(10.dp)); Text(errText, color = ZDanger, fontSize = 11.5.sp, lineHeight = 16.sp) }
                    Spacer(Modifier.height(20.dp))
                    ZPrimaryButton("验证码登录", enabled = !loading, loading = loading) {
                        // Uses the current phone and code fields. Like the password button, it
                        // passes only onSuccess.
                        app.loginBySms(phone = phone, code = smsCode, onSuccess = { enterHome() })
                    }
                }
                Spacer(Modifier.height(12.dp))
                // The weighted spacer pushes the forgot-password link to the right edge.
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Spacer(Modifier.weight(1f))
                    Text("忘记密码？", color = ZMut, fontSize = 12.sp, modifier = Modifier.clickable { nav.navigate("forgot_password") }.padding(6.dp))
                }
            }

            Spacer(Modifier.height(24.dp))
            // Shows the gateway address from the view model under the legal note.
            Text("登录即表示同意企业信息安全规范\n网关地址：${app.gateway}", color = ZFaint, fontSize = 10.5.sp, textAlign = TextAlign.Center, lineHeight = 16.sp, modifier = Modifier.fillMaxWidth())
            Spacer(Modifier.height(30.dp))
        }
    }
    }

    // The sheet is shown whenever tenantOptions is non-empty. Closing it calls
    // dismissTenantPicker, which is expected to empty the list.
    if (tenantOptions.isNotEmpty()) {
        ZSheet("选择租户", onClose = { app.dismissTenantPicker() }) {
            // Each row is labelled with the name, then the tenant code, then a fallback. Tapping a
            // row repeats the login of the current mode with the same field values plus that
            // tenant's tenantId.
            tenantOptions.forEach { tenant ->
                Text(
                    tenant.name ?: tenant.tenantCode ?: "未命名租户", color = ZInk, style = TBodyStrong,
                    modifier = Modifier.fillMaxWidth().clickable {
                        // 多租户账号：带上所选租户重新登录
                        if (mode == "pwd") app.login(account, password, tenant.tenantId) { enterHome() }
                        else app.loginBySms(phone, smsCode, tenant.tenantId) { enterHome() }
                    }.padding(vertical = 14.dp),
                )
            }
        }
    }
}

/** 短信服务未开通（NotFound / Unauthorized）时提示改用账号密码登录，其余走通用文案 */
internal fun Throwable.smsMessage(): String {
    // Only ApiException carries a kind. Any other throwable skips straight to displayMessage.
    if (this is ApiException) {
        // NotFound and Unauthorized are both read as "SMS service not enabled". For example, an
        // Unauthorized error on send returns the advice to use the password login.
        val isMissing = kind == ApiException.Kind.NotFound || kind == ApiException.Kind.Unauthorized
        if (isMissing) return "短信服务暂未开通，请使用账号密码登录"
    }
    // Every other case uses the general displayMessage text for the throwable.
    return displayMessage()
}
