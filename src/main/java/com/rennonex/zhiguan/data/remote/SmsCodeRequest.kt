/*
 * Holds a phone number and an optional tenant id, null by default.
 */
package com.rennonex.zhiguan.data.remote

data class SmsCodeRequest(
    val phone: String,
    val tenantId: String? = null
)
