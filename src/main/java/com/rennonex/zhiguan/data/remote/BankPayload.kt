package com.rennonex.zhiguan.data.remote

/**
 * 银行卡绑定请求体
 */
data class BankPayload(
    val employeeId: String,
    val bankName: String,
    val accountName: String,
    /** 银行账号密文 */
    val accountNoCipher: String? = null,
    /** 脱敏后的银行账号 */
    val accountNoMask: String? = null,
    val isDefault: Int? = 0,
    val status: String? = "active",
)
