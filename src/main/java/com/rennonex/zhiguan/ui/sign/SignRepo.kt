/*
 * Wraps each signing call so callers get a SignResult instead of an exception; result() turns a
 * thrown Exception into a failure that carries its display message.
 */
package com.rennonex.zhiguan.ui.sign

import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos

/** 签署结果：失败时 [effectiveMessage] 为原因。 */
internal class SignResult(val success: Boolean, val effectiveMessage: String = "")

/** 签署详情页的签署入口，转到 Repos.Sign；接口报错记为失败结果。 */
internal class SignRepo {
    suspend fun signAppraisalById(
        appraisalId: String,
        signerName: String,
        signerRole: String,
        signatureType: String,
    ): SignResult = result {
        // Signature data is passed as null; only the signer fields and the type are sent.
        Repos.Sign.signAppraisal(appraisalId, signerRole, signerName, null, signatureType)
    }

    /** 检验报告直接签署；其他文件按鉴定意见书提交签名。 */
    suspend fun signSigningDetail(
        kind: String,
        id: String,
        signerName: String,
        signerRole: String,
        signatureData: String?,
        signatureType: String,
    ): SignResult = result {
        // Inspection reports ignore the signer fields and the signature data.
        if (kind == "inspection") Repos.Sign.signInspection(id)
        else Repos.Sign.signAppraisal(id, signerRole, signerName, signatureData, signatureType)
    }

    /**
     * Success means only that the block returned without throwing.
     */
    private suspend fun result(block: suspend () -> Unit): SignResult =
        try {
            block()
            SignResult(true)
        } catch (e: Exception) {
            SignResult(false, e.displayMessage())
        }
}

/**
 * One shared instance for the whole package; it holds no state.
 */
internal val repo = SignRepo()
