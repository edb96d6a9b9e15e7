/*
 * Wraps old and new passwords in one request for the user's password-change call.
 */
package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.ChangePasswordRequest

suspend fun authChangePassword(userId: String, oldPassword: String, newPassword: String) =
    Repos.api.changePassword(userId, ChangePasswordRequest(oldPassword, newPassword))
