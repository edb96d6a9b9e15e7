/*
 * All three fields default to null, so any may be omitted.
 */
package com.rennonex.zhiguan.data.remote

data class SmsCodeResponse(
    val sent: Boolean? = null,
    val expireMinutes: Int? = null,
    val devCode: String? = null
)
