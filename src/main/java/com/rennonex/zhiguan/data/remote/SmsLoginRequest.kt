/*
 * Phone and code are required; tenant id and tenant code default to null.
 */
package com.rennonex.zhiguan.data.remote

data class SmsLoginRequest(
    val phone: String,
    val code: String,
    val tenantId: String? = null,
    val tenantCode: String? = null
)
