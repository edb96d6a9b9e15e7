/*
 * Builds the body of the settings screen inside a parent column: a top bar, then a scrollable
 * stack of cards and a logout button. All state is hoisted. The caller owns every MutableState,
 * and this code only reads or writes them, so dialogs, progress and update results live outside
 * it. The account, update, lock and cache cards delegate their contents to section objects or
 * functions built from that passed-in state. The notification switches update local state and
 * SessionStore together, and the logout button only raises a flag for the caller to act on.
 */
package com.rennonex.zhiguan.ui.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.AppViewModel
import com.rennonex.zhiguan.data.session.SessionStore
import com.rennonex.zhiguan.data.update.UpdateInfo
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZDivider
import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.kit.ZTopBar
import com.rennonex.zhiguan.ui.theme.TBody
import com.rennonex.zhiguan.ui.theme.TCap
import com.rennonex.zhiguan.ui.theme.TH3
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZFaint
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZPurple
import kotlinx.coroutines.CoroutineScope

@Composable
fun ColumnScope.SettingsContent(
    nav: NavHostController,
    app: AppViewModel,
    scope: CoroutineScope,
    checking: MutableState<Boolean>,
    downloading: MutableState<Boolean>,
    pending: MutableState<UpdateInfo?>,
    notice: MutableState<String>,
    error: MutableState<String>,
    progress: MutableIntState,
    lockSupported: Boolean,
    cacheText: MutableState<String>,
    showClear: MutableState<Boolean>,
    notifyTodo: MutableState<Boolean>,
    notifyApproval: MutableState<Boolean>,
    notifySystem: MutableState<Boolean>,
    showLogout: MutableState<Boolean>,
) {
    // The back action pops the navigation stack and ignores the Boolean result of popBackStack.
    ZTopBar("设置", { nav.popBackStack() })
    // 设置页：可滚动的卡片列表
    Column(
        Modifier
            .weight(1f)
            .verticalScroll(rememberScrollState())
            .padding(18.dp),
    ) {
        // The enclosing Column uses weight(1f), so it takes only the height left below the top
        // bar, which gives verticalScroll a bounded viewport. SettingsScreenAccountContent(app)
        // returns a function that is invoked with the card's receiver scope.
        ZCard(padding = 16.dp) { SettingsScreenAccountContent(app)(this) }
        Spacer(Modifier.height(16.dp))

        // 检查更新
        ZCard(padding = 16.dp) {
            // with() brings the section into scope so its Content() renders inside the card. It
            // shares the caller's checking, downloading, pending, notice, error and progress
            // holders, so changes made there show up to the caller.
            with(SettingsUpdateSection(scope, checking, downloading, pending, notice, error, progress)) { Content() }
        }
        Spacer(Modifier.height(16.dp))

        // 应用锁
        ZCard(padding = 14.dp) { with(SettingsLoginSection(lockSupported, nav)) { Content() } }
        Spacer(Modifier.height(16.dp))

        // 缓存清理
        ZCard(padding = 14.dp) { with(SettingsAccountSection(nav, cacheText, showClear)) { Content() } }
        Spacer(Modifier.height(16.dp))

        // 通知设置（开关状态保存到 SessionStore）
        ZCard(padding = 16.dp) {
            Text("通知提醒", style = TH3, color = ZInk)
            Spacer(Modifier.height(4.dp))
            // This warns that the toggles below are device-local only.
            Text("服务端消息推送暂未开通，以下开关仅保存本机偏好，不影响服务端下发。", style = TCap, color = ZMut, lineHeight = 16.sp)
            Spacer(Modifier.height(8.dp))
            // Reading .value here subscribes this scope, so the switch recomposes when the state
            // changes.
            val tTodo = notifyTodo.value
            // The keyless remember keeps the first lambda, which captures the first notifyTodo
            // holder, so callers must pass the same holder on every recomposition. It updates UI
            // state first and then persists it to SessionStore.
            val setTodo = remember { { v: Boolean -> notifyTodo.value = v; SessionStore.notifyTodo = v } }
            NotifySwitch("待办提醒", tTodo, onCheckedChange = setTodo)
            ZDivider()
            val tApproval = notifyApproval.value
            val setApproval = remember { { v: Boolean -> notifyApproval.value = v; SessionStore.notifyApproval = v } }
            NotifySwitch("审批提醒", tApproval, onCheckedChange = setApproval)
            ZDivider()
            val tSystem = notifySystem.value
            // This follows the same pattern and same-holder rule, for system messages.
            val setSystem = remember { { v: Boolean -> notifySystem.value = v; SessionStore.notifySystem = v } }
            NotifySwitch("系统消息", tSystem, onCheckedChange = setSystem)
        }
        Spacer(Modifier.height(16.dp))

        ZCard(padding = 16.dp) { AboutSection() }
        Spacer(Modifier.height(24.dp))
        // This only sets showLogout; confirmation and sign-out are left to whoever observes that
        // flag.
        ZPrimaryButton("退出登录", onClick = { showLogout.value = true })
        Spacer(Modifier.height(20.dp))
    }
}

/** 关于：本机数据与账号使用提示。 */
@Composable
private fun ColumnScope.AboutSection() {
    Text("关于", style = TH3, color = ZInk)
    Spacer(Modifier.height(4.dp))
    // The text is static and no state is read.
    Text("本应用仅供公司员工使用；账号、考勤与薪酬数据经公司网关加密传输，请勿将账号借予他人。", style = TCap, color = ZMut, lineHeight = 16.sp)
}

/** 开关行：左侧标题，右侧开关；整行可点，[enabled] 为 false 时不响应。 */
@Composable
internal fun NotifySwitch(label: String, checked: Boolean, enabled: Boolean = true, onCheckedChange: (Boolean) -> Unit) {
    // toggleable on the whole Row makes the label and padding part of the tap target and calls
    // onCheckedChange with the negated checked value. With enabled = false, taps and the switch
    // accessibility action are ignored.
    Row(
        Modifier
            .fillMaxWidth()
            .toggleable(value = checked, enabled = enabled, role = Role.Switch, onValueChange = onCheckedChange)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label turns muted when the row is disabled, matching the switch.
        Text(label, style = TBody, color = if (enabled) ZInk else ZMut, modifier = Modifier.weight(1f))
        // onCheckedChange = null makes the Switch display-only, so the row's toggleable handles
        // each tap once instead of twice.
        Switch(
            checked = checked,
            onCheckedChange = null,
            enabled = enabled,
            colors = SwitchDefaults.colors(checkedTrackColor = ZPurple, checkedThumbColor = Color.White, uncheckedTrackColor = ZFaint, uncheckedThumbColor = Color.White),
        )
    }
}
