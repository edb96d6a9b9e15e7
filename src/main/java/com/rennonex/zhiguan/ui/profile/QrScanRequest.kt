package com.rennonex.zhiguan.ui.profile

import androidx.compose.runtime.MutableState
import com.rennonex.zhiguan.data.repo.Repos

/** 上报扫码结果，失败时提示并回到扫码步骤 */
internal suspend fun requestScan(
    busy: MutableState<Boolean>,
    scene: String,
    error: MutableState<String>,
    step: MutableState<QrStep>,
) {
    busy.value = true
    // Any thrown failure shows the error and returns to the scan step.
    try {
        Repos.Auth.qrScan(scene)
    } catch (_: Throwable) {
        error.value = "二维码已失效，请刷新电脑端二维码后重新扫描"
        step.value  = QrStep.SCAN
    } finally {
        // Busy is cleared on both success and failure.
        busy.value = false
    }
}
