/*
 * Wraps the account in a request for the API's forgot-password call.
 */
package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.ForgotPasswordRequest

suspend fun authForgotPassword(account: String) = Repos.api.forgotPassword(ForgotPasswordRequest(account))
