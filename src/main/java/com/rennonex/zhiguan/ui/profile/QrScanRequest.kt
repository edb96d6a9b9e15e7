package com.rennonex.zhiguan.ui.profile

import androidx.compose.runtime.MutableState
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos
import kotlinx.coroutines.CancellationException

/** 上报扫码结果，失败时提示并回到扫码步骤 */
internal suspend fun requestScan(
    busy: MutableState<Boolean>,
    scene: String,
    error: MutableState<String>,
    step: MutableState<QrStep>,
) {
    busy.value = true
    // A failure shows its own message (an expired code is the gateway's answer) and returns to
    // the scan step; a cancellation is passed on.
    try {
        Repos.Auth.qrScan(scene)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        error.value = e.displayMessage()
        step.value  = QrStep.SCAN
    } finally {
        // Busy is cleared on both success and failure.
        busy.value = false
    }
}
