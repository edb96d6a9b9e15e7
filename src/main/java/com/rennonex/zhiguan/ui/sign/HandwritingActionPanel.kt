/*
 * Draws the controls under the handwriting pad and keeps no state of its own: it reads and writes
 * the MutableState holders passed in by the caller. Undo and clear change the pad and also drop
 * any chosen saved signature. Saving only opens the caller's save dialog, and only when the pad
 * has strokes. When practice is false, a confirm button hands either the chosen saved signature or
 * the pad's PNG Base64 to submit. When practice is true, the button is replaced by a note and an
 * entry to the signature library.
 */
package com.rennonex.zhiguan.ui.sign

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.rennonex.zhiguan.ui.kit.SignaturePadState
import com.rennonex.zhiguan.ui.kit.ZBanner
import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.kit.ZSecondaryButton
import com.rennonex.zhiguan.ui.kit.ZTone
import com.rennonex.zhiguan.ui.theme.TCap
import com.rennonex.zhiguan.ui.theme.ZFaint
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZPurple

import kotlinx.coroutines.CoroutineScope

// 手写板下方操作区
internal class HandwritingActionPanel(
    private val practice: Boolean,
    private val pad: SignaturePadState,
    private val scope: CoroutineScope,
    private val kind: String,
    private val id: String,
    private val signerRole: String,
    private val signerName: String,
    private val nav: NavHostController,
    private val selectedSaved: MutableState<String?>,
    private val toast: MutableState<String?>,
    private val showSaveDialog: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val showLibrary: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Box(Modifier.weight(1f)) {
                // Resetting selectedSaved after any pad edit makes the drawn strokes, not an
                // earlier chosen saved signature, the thing that gets submitted.
                ZSecondaryButton("撤销", onClick = { pad.undo(); selectedSaved.value = null }, modifier = Modifier.fillMaxWidth())
            }
            Box(Modifier.weight(1f)) {
                ZSecondaryButton("清空", onClick = { pad.clear(); selectedSaved.value = null }, modifier = Modifier.fillMaxWidth(), color = ZMut)
            }
        }
        Spacer(Modifier.height(10.dp))
        // An empty pad gets a toast instead of the dialog, so the save flow never starts with
        // nothing drawn.
        ZSecondaryButton(
            "保存到我的签名",
            onClick = {
                if (pad.isEmpty()) toast.value = "请先手写签名"
                else showSaveDialog.value = true
            },
            modifier = Modifier.fillMaxWidth(),
            color = ZPurple,
        )
        Spacer(Modifier.height(16.dp))
        if (!practice) {
            // The button is enabled only while no submit is running and there is something to
            // send, either a chosen saved signature or a non-empty pad. A chosen saved signature
            // takes priority over the strokes when building b64. loading follows busy, so the
            // spinner shows for as long as submit keeps busy set.
            ZPrimaryButton(
                text = "确认签署",
                enabled = !busy.value && (selectedSaved.value != null || !pad.isEmpty()),
                loading = busy.value,
                onClick = {
                    val b64 = selectedSaved.value ?: pad.toPngBase64()
                    submit(scope, toast, busy, kind, id, signerRole, signerName, nav, b64)
                },
            )
            Spacer(Modifier.height(10.dp))
            Text(
                "签名将作为签署凭证随文件保存，提交后不可修改。",
                style = TCap,
                color = ZFaint,
            )
        } else {
            // Practice mode has no submit path; strokes saved here become choices for later
            // signing.
            ZBanner(
                "这里是签名练习与签名库管理，保存后的签名可在签署文件时直接选用。",
                tone = ZTone.Purple,
            )
            Spacer(Modifier.height(10.dp))
            // This only flips showLibrary; the caller decides how the library is shown.
            ZSecondaryButton(
                "查看我的签名",
                onClick = { showLibrary.value = true },
                modifier = Modifier.fillMaxWidth(),
                color = ZPurple,
            )
        }
    }
}
