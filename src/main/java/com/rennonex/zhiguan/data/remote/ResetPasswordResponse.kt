/*
 * Holds one optional mustRelogin flag, which defaults to null when not set.
 */
package com.rennonex.zhiguan.data.remote

data class ResetPasswordResponse(
    val mustRelogin: Boolean? = null
)
