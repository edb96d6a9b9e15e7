/*
 * Renders the login security settings page: toggles for the app lock and for biometric login, a
 * choice of auto-lock timeout, a link to change the password, a read-only card of account and
 * device details, and a logout button behind a confirmation dialog. Each setting is held twice,
 * once in local Compose state that drives the UI and once in SessionStore, and every handler
 * writes both. Switching a toggle on goes through turnOn, which shows a biometric prompt before it
 * commits the change. Switching a toggle off commits at once. All outcomes show up in the shared
 * msg and err lines.
 */
package com.rennonex.zhiguan.ui.profile

import android.os.Build
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.AppViewModel
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.data.session.SessionStore
import com.rennonex.zhiguan.ui.common.biometricReady
import com.rennonex.zhiguan.ui.common.promptBiometric
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZDialog
import com.rennonex.zhiguan.ui.kit.ZDivider
import com.rennonex.zhiguan.ui.kit.ZKV
import com.rennonex.zhiguan.ui.kit.ZPage
import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.kit.ZSettingRow
import com.rennonex.zhiguan.ui.kit.ZTopBar
import com.rennonex.zhiguan.ui.theme.TBody
import com.rennonex.zhiguan.ui.theme.TCap
import com.rennonex.zhiguan.ui.theme.TH3
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZDanger
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZPurple
import com.rennonex.zhiguan.ui.theme.ZSuccess
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 登录安全：应用锁 / 生物识别登录 / 修改密码 / 退出登录。 */
@Composable
fun LoginSecurityScreen(nav: NavHostController, app: AppViewModel) {
    val context = LocalContext.current
    // Checked once per context. When this is false, both switches show off whatever SessionStore
    // holds, and the timeout rows cannot be clicked.
    val supported = remember(context) { context.biometricReady() }
    // Seeded from SessionStore only on first composition. Later changes reach the store only
    // through the handlers below, which set the local copy and the store together.
    var appLock by remember { mutableStateOf(SessionStore.appLockEnabled) }
    var lockMin by remember { mutableIntStateOf(SessionStore.appLockTimeoutMinutes) }
    var bioLogin by remember { mutableStateOf(SessionStore.biometricLogin) }
    var msg by remember { mutableStateOf("") }
    var err by remember { mutableStateOf("") }
    var confirmLogout by remember { mutableStateOf(false) }

    // Computed once, with no remember key. A timestamp of 0 or below shows "—". Any positive value
    // is formatted in the default locale, giving something like "2024-03-05 14:07".
    val lastLoginText = remember {
        SessionStore.lastLoginAt.takeIf { it > 0 }?.let {
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(it))
        } ?: "—"
    }

    // 开启前需指纹验证确认
    fun turnOn(title: String, onSuccess: () -> Unit) {
        // Clears both lines first, so an earlier result never stays next to the new one.
        msg = ""; err = ""
        if (!supported) { err = "当前设备未启用指纹或面容，无法开启"; return }
        // The change is made only inside onSuccess, so a failed or cancelled prompt leaves the
        // setting off. On success the msg line is set after the caller's callback has run. On
        // error, err shows the text the prompt passed back.
        val started = context.promptBiometric(
            title = title,
            subtitle = "验证指纹或面容以确认开启",
            onSuccess = { onSuccess(); msg = "已开启" },
            onError = { err = "验证未通过：$it" },
        )
        // A false return means no prompt was shown, so no callback will ever fire and err is the
        // only feedback the user gets.
        if (!started) err = "无法发起生物识别验证，请重试"
    }

    ZPage {
        ZTopBar(title = "登录安全", onBack = { nav.popBackStack() })
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState())
                .padding(18.dp),
        ) {
            // 应用锁
            ZCard(padding = 16.dp) {
                Text("应用锁", style = TH3, color = ZInk)
                Spacer(Modifier.height(4.dp))
                Text("开启后，冷启动或离开应用超过设定时长，需要验证指纹 / 面容才能继续使用。",
                    style = TCap, color = ZMut, lineHeight = 16.sp)
                Spacer(Modifier.height(8.dp))
                // The checked value needs both the stored flag and device support, so a flag saved
                // as true on a device that no longer has a biometric enrolled shows as off.
                // Turning the lock off needs no verification and updates the state and the store
                // at once.
                NotifySwitch("应用锁", appLock && supported, supported, onCheckedChange = { on ->
                    if (on) turnOn("开启应用锁") { appLock = true; SessionStore.appLockEnabled = true }
                    else { appLock = false; SessionStore.appLockEnabled = false; msg = "已关闭应用锁"; err = "" }
                })
                if (!supported) {
                    Spacer(Modifier.height(6.dp))
                    Text("当前设备未录入指纹或面容，应用锁不可用。", style = TCap, color = ZDanger, lineHeight = 16.sp)
                }
                Spacer(Modifier.height(8.dp))
                Text("自动锁定", style = TSmall, color = ZMut)
                Spacer(Modifier.height(2.dp))
                // Each pair maps minutes to a label. A value of 0 means the app locks immediately.
                val options = listOf(0 to "立即", 1 to "1 分钟", 5 to "5 分钟", 15 to "15 分钟", 30 to "30 分钟")
                options.forEachIndexed { i, (minutes, label) ->
                    if (i > 0) ZDivider()
                    // Same rule as the switch above: the rows can be clicked only when the lock is
                    // on and a biometric is available.
                    val enabledOpt = appLock && supported
                    Row(
                        Modifier.fillMaxWidth()
                            .clickable(enabled = enabledOpt) {
                                // Writes the timeout to the local state and the store in one step,
                                // so the "已选" mark moves right away.
                                lockMin = minutes; SessionStore.appLockTimeoutMinutes = minutes
                                msg = "自动锁定已设为$label"; err = ""
                            }
                            .padding(vertical = 11.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(label, Modifier.weight(1f), style = TBody,
                            color = if (enabledOpt) ZInk else ZMut)
                        // The mark needs an exact match. A stored timeout that is not one of the
                        // five options, such as 10, leaves every row unmarked.
                        if (lockMin == minutes) {
                            Text("已选", fontWeight = FontWeight.Bold, fontSize = 11.5.sp, color = ZPurple)
                        }
                    }
                }
            }
            Spacer(Modifier.height(16.dp))

            // 生物识别登录
            ZCard(padding = 16.dp) {
                Text("生物识别登录", style = TH3, color = ZInk)
                Spacer(Modifier.height(4.dp))
                Text("仅在本机保留登录会话时可用；退出登录后需重新输入账号密码登录。",
                    style = TCap, color = ZMut, lineHeight = 16.sp)
                Spacer(Modifier.height(8.dp))
                // Works like the app lock switch: turning it on needs a successful biometric
                // prompt, and turning it off takes effect at once.
                NotifySwitch("允许指纹 / 面容快速登录", bioLogin && supported, supported, onCheckedChange = { on ->
                    if (on) turnOn("开启生物识别登录") { bioLogin = true; SessionStore.biometricLogin = true }
                    else { bioLogin = false; SessionStore.biometricLogin = false; msg = "已关闭生物识别登录"; err = "" }
                })
            }
            // Placed under the biometric card but shared by both cards and by the timeout rows.
            // Any handler overwrites the message that was there before.
            if (msg.isNotBlank()) { Spacer(Modifier.height(10.dp)); Text(msg, style = TSmall, color = ZSuccess) }
            if (err.isNotBlank()) { Spacer(Modifier.height(10.dp)); Text(err, style = TSmall, color = ZDanger, lineHeight = 16.sp) }
            Spacer(Modifier.height(16.dp))

            // 修改密码
            ZCard(padding = 14.dp) {
                ZSettingRow(icon = Icons.Filled.Lock, title = "修改登录密码", sub = "需原密码",
                    onClick = { nav.navigate("change_password") })
            }
            Spacer(Modifier.height(16.dp))

            // 本机与会话信息
            ZCard(padding = 16.dp) {
                Text("本机与登录信息", style = TH3, color = ZInk)
                Spacer(Modifier.height(8.dp))
                ZKV("当前账号", SessionStore.username ?: "—")
                ZKV("设备标识", Repos.deviceId())
                ZKV("系统版本", "Android " + Build.VERSION.RELEASE)
                ZKV("最近登录", lastLoginText)
            }

            Spacer(Modifier.height(24.dp))
            ZPrimaryButton("退出登录", onClick = { confirmLogout = true })
            Spacer(Modifier.height(20.dp))
        }
    }

    // The dialog is drawn outside ZPage, on top of the page. On confirm it closes first, then
    // calls app.logout. Navigation runs in the logout callback, and popUpTo(0) with inclusive
    // clears the whole back stack, so pressing back cannot return to this screen.
    if (confirmLogout) {
        ZDialog(
            title = "退出登录",
            message = "确定要退出当前账号吗？退出后需重新输入账号密码登录。",
            confirmText = "退出",
            danger = true,
            onConfirm = {
                confirmLogout = false
                app.logout { nav.navigate("login") { popUpTo(0) { inclusive = true } } }
            },
            onDismiss = { confirmLogout = false },
        )
    }
}
