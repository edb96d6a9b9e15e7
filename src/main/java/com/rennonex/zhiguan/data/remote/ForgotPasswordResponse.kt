package com.rennonex.zhiguan.data.remote

// 找回密码响应：maskedPhone / devCode
data class ForgotPasswordResponse(
    val maskedPhone: String? = null,
    val devCode: String? = null,
)
