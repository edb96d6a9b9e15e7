/*
 * Login result whose fields all default to null, so it can be built with only some values present.
 */
package com.rennonex.zhiguan.data.remote

data class LoginData(
    val accessToken: String? = null,
    val refreshToken: String? = null,
    val tokenType: String? = null,
    val expiresIn: Long? = null,
    val user: LoginUser? = null,
    val mfaRequired: Boolean? = null,
    val tenants: List<TenantChoice>? = null,
)
