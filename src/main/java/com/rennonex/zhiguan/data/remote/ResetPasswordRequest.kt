package com.rennonex.zhiguan.data.remote

// ==================== 密码重置 ====================

data class ResetPasswordRequest(
    val account: String,
    val code: String,
    val newPassword: String,
    val confirmPassword: String
)
