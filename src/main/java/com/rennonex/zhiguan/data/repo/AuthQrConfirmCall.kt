/*
 * Holds a scene id and anti-phishing number; invoking wraps the number in QrLoginConfirmRequest
 * and sends both to Repos.api.qrConfirm.
 */
package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.QrLoginConfirmRequest

internal class AuthQrConfirmCall(private val sceneId: String, private val antiPhishingNumber: String) {
    suspend operator fun invoke() =
        Repos.api.qrConfirm(sceneId, QrLoginConfirmRequest(antiPhishingNumber))
}
