/*
 * Invoking wraps the stored phone and tenant id in SmsCodeRequest and sends it through
 * Repos.api.sendSmsCode.
 */
package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.SmsCodeRequest

internal class AuthSendSmsCodeCall(private val phone: String, private val tenantId: String) {
    suspend operator fun invoke() = Repos.api.sendSmsCode(SmsCodeRequest(phone, tenantId))
}
