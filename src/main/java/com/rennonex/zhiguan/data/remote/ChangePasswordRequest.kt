/*
 * Pairs the current and new password as one immutable value; both must be given.
 */
package com.rennonex.zhiguan.data.remote

data class ChangePasswordRequest(
    val oldPassword: String,
    val newPassword: String
)
