package com.rennonex.zhiguan.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.AppViewModel
import com.rennonex.zhiguan.data.session.SessionStore
import com.rennonex.zhiguan.ui.common.biometricReady
import com.rennonex.zhiguan.ui.theme.ZPurple

/**
 * 启动页：等 AppViewModel 校验完会话，再去首页或登录页（启动页不留在返回栈里）。
 * 开启了生物识别登录且设备可用时，已登录也去登录页，由其快速登录卡片验证后进入首页。
 */
@Composable
fun SplashScreen(nav: NavHostController, app: AppViewModel) {
    val booting by app.booting
    val loggedIn by app.loggedIn
    val ctx = LocalContext.current
    LaunchedEffect(booting) {
        val quickLogin = SessionStore.isLoggedIn && SessionStore.biometricLogin && ctx.biometricReady()
        if (!booting) nav.navigate(if (loggedIn && !quickLogin) "home" else "login") { popUpTo("splash") { inclusive = true } }
    }
    Box(Modifier.fillMaxSize().background(ZPurple), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
            Box(
                Modifier.size(64.dp).clip(RoundedCornerShape(18.dp)).background(Color.White.copy(0.2f)),
                contentAlignment = Alignment.Center,
            ) { Text("证", color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.ExtraBold) }
            Spacer(Modifier.height(16.dp))
            Text("员工工作台", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(24.dp))
            CircularProgressIndicator(color = Color.White, strokeWidth = 2.dp, modifier = Modifier.size(22.dp))
        }
    }
}
