package com.rennonex.zhiguan.data.remote

// 找回密码请求
data class ForgotPasswordRequest(
    val account: String,
)
