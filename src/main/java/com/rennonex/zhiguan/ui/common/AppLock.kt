package com.rennonex.zhiguan.ui.common

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.kit.ZSecondaryButton
import com.rennonex.zhiguan.ui.theme.TH2
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZBg
import com.rennonex.zhiguan.ui.theme.ZDanger
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZInk2
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZPurple
import com.rennonex.zhiguan.ui.theme.ZPurpleSoft

/**
 * 应用锁状态。[locked] 是快照状态，读它的界面在上锁 / 解锁时重组。
 * 何时上锁由 ZApp 按 SessionStore 的开关与超时决定。
 */
object AppLock {
    var locked by mutableStateOf(false)
        private set

    fun lock() {
        locked = true
    }

    fun unlock() {
        locked = false
    }
}

/**
 * 应用锁遮罩：盖住整个界面并拦下触摸与返回键，进入即发起一次生物识别。
 * 验证通过回调 [onUnlocked]；[onUsePassword] 改用账号密码重新登录。
 */
@Composable
fun AppLockScreen(onUnlocked: () -> Unit, onUsePassword: () -> Unit) {
    val context = LocalContext.current
    var error by remember { mutableStateOf("") }

    fun verify() {
        error = ""
        val started = context.promptBiometric(
            title = "解锁智管员工",
            subtitle = "验证指纹或面容后继续使用",
            onSuccess = onUnlocked,
            onError = { error = it },
        )
        if (!started) error = "无法发起生物识别验证，请使用账号密码登录"
    }

    LaunchedEffect(Unit) { verify() }
    // The screens underneath stay in place; Back must not navigate them while locked.
    BackHandler {}

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ZBg)
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {},
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier.size(72.dp).clip(CircleShape).background(ZPurpleSoft),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Filled.Lock, contentDescription = null, tint = ZPurple, modifier = Modifier.size(34.dp))
            }
            Spacer(Modifier.height(18.dp))
            Text("应用已锁定", style = TH2, color = ZInk)
            Spacer(Modifier.height(6.dp))
            Text("验证指纹或面容后继续使用", style = TSmall, color = ZMut, textAlign = TextAlign.Center)
            if (error.isNotBlank()) {
                Spacer(Modifier.height(10.dp))
                Text(error, style = TSmall, color = ZDanger, textAlign = TextAlign.Center)
            }
            Spacer(Modifier.height(28.dp))
            ZPrimaryButton("验证解锁", onClick = { verify() })
            Spacer(Modifier.height(12.dp))
            ZSecondaryButton("使用账号密码登录", color = ZInk2, onClick = onUsePassword)
        }
    }
}
