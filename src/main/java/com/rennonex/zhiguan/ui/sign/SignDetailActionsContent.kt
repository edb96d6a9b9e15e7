/*
 * Renders the signing-method section of a sign detail screen: an online seal button that sends a
 * sign request and a handwriting button that only navigates. The caller owns the signed, busy,
 * toast and reloadRecords states, and this code only writes them, so the caller's screen reacts to
 * each change. The seal request runs in the caller's coroutine scope, and kind picks which request
 * is sent.
 */
package com.rennonex.zhiguan.ui.sign

import android.net.Uri
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.kit.ZSecondaryButton
import com.rennonex.zhiguan.ui.theme.TH3
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZPurple
import com.rennonex.zhiguan.ui.theme.ZSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.SignDetailActionsContent(
    scope: CoroutineScope,
    kind: String,
    id: String,
    signerRole: String,
    signerName: String,
    nav: NavHostController,
    title: String,
    signed: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    toast: MutableState<String>,
    reloadRecords: MutableIntState,
    ) {
        Text("选择签署方式", style = TH3, color = ZInk)
        Spacer(Modifier.height(4.dp))
        Text("在线签章直接使用企业电子印章；手写签名需要手动书写后提交。", style = TSmall, color = ZMut, lineHeight = 18.sp)
        Spacer(Modifier.height(14.dp))
        ZPrimaryButton(
                if (signed.value) "已签署" else "在线签章",
                enabled = !busy.value,
                loading = busy.value,
                onClick = {
                    scope.launch {
                        // Set inside the coroutine, so the button turns disabled and shows loading
                        // on the next recomposition; the finally block below clears it.
                        busy.value = true
                        try {
                            val resp =
                                    if (kind == "appraisal") {
                                        repo.signAppraisalById(
                                                appraisalId = id,
                                                signerName = signerName,
                                                signerRole = signerRole,
                                                signatureType = "seal",
                                        )
                                    } else {
                                        repo.signSigningDetail(
                                                kind = kind,
                                                id = id,
                                                signerName = signerName,
                                                signerRole = signerRole,
                                                signatureData = null,
                                                signatureType = "seal",
                                        )
                                    }
                            // On success three shared states change together: the button relabels,
                            // a toast appears, and the reload counter goes up, e.g. from 2 to 3,
                            // so any reader of reloadRecords sees a new value.
                            if (resp.success) {
                                signed.value = true
                                toast.value = "签署完成（在线签章）"
                                reloadRecords.intValue++
                            } else {
                                toast.value = resp.effectiveMessage.ifBlank { "签署失败" }
                            }
                        } catch (e: Exception) {
                            // A thrown exception becomes a toast instead of propagating, and a
                            // null message falls back to the generic failure text, as a blank
                            // response message does above.
                            toast.value = e.message ?: "签署失败"
                        } finally {
                            // Runs on success, failure and exception alike, so both buttons are
                            // enabled again whatever happens.
                            busy.value = false
                        }
                    }
                }
        )
        Spacer(Modifier.height(10.dp))
        // id and title are URI-encoded so that '/', '?' or spaces cannot split the route, e.g. id
        // "a/b" becomes "a%2Fb"; kind is inserted as is.
        ZSecondaryButton(
                "手写签名",
                modifier = Modifier.fillMaxWidth(),
                color = ZPurple,
                enabled = !busy.value,
        ) { nav.navigate("handwriting/$kind/${Uri.encode(id)}?title=${Uri.encode(title)}") }
        if (signed.value) {
            Spacer(Modifier.height(10.dp))
            Text("已提交签署，状态将在报告列表中同步。", style = TSmall, color = ZSuccess)
        }
    }
