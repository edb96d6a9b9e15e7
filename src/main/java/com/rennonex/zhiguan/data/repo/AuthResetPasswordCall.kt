/*
 * Holds account, code and both password fields; invoking packs them, in that order, into
 * ResetPasswordRequest for Repos.api.resetPassword, without comparing or checking them here.
 */
package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.ResetPasswordRequest

internal class AuthResetPasswordCall(
    private val account: String,
    private val code: String,
    private val newPassword: String,
    private val confirmPassword: String
) {
    suspend operator fun invoke() =
        Repos.api.resetPassword(ResetPasswordRequest(account, code, newPassword, confirmPassword))
}
