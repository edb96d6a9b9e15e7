/*
 * User summary held by LoginData.user; every field defaults to null.
 */
package com.rennonex.zhiguan.data.remote

data class LoginUser(
    val id: String? = null,
    val username: String? = null,
    val realName: String? = null,
    val displayName: String? = null,
)
