/*
 * Login credentials; tenantId defaults to null and can be omitted.
 */
package com.rennonex.zhiguan.data.remote

data class LoginRequest(
    val username: String,
    val password: String,
    val tenantId: String? = null,
)
