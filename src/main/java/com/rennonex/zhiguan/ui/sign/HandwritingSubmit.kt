/*
 * Checks that signature data is present, then signs in the given scope. Success shows a toast and
 * goes back one page, a failure shows the error message, and busy is cleared either way.
 */
package com.rennonex.zhiguan.ui.sign

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 提交手写签名：空图片先提示；检验报告直接签署，鉴定意见书带上签名图片。成功后返回上一页。
 */
internal fun submit(
    scope: CoroutineScope,
    toast: MutableState<String?>,
    busy: MutableState<Boolean>,
    kind: String,
    id: String,
    signerRole: String,
    signerName: String,
    nav: NavHostController,
    data: String?,
) {
    // Checked before busy is set, so an empty pad never shows loading.
    if (data.isNullOrBlank()) { toast.value = "请先手写签名"; return }
    busy.value = true
    scope.launch {
        try {
            // Inspection reports ignore the signer fields and the image.
            if (kind == "inspection") Repos.Sign.signInspection(id)
            else Repos.Sign.signAppraisal(id, signerRole, signerName, data, "handwriting")
            toast.value = "签名已提交"
            nav.popBackStack()
        } catch (e: Exception) {
            toast.value = e.displayMessage()
        } finally {
            busy.value = false
        }
    }
}
