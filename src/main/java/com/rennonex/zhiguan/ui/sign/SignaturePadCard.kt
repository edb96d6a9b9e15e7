/*
 * Lays out the signing area in a column: a fixed-height rounded box with the handwriting pad and a
 * centered hint, then a spacer and the caller's pen selector. Pad, stroke width and selected saved
 * signature are state held by the caller.
 */
package com.rennonex.zhiguan.ui.sign

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.rennonex.zhiguan.ui.kit.SignaturePadState
import com.rennonex.zhiguan.ui.kit.ZHandwritingPad
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZFaint

@Composable
fun ColumnScope.SignaturePadCard(
    padHeight: Dp,
    penSelector: @Composable () -> Unit,
    pad: SignaturePadState,
    width: MutableFloatState,
    selectedSaved: MutableState<String?>,
) {
    // Clipping after the height keeps pad strokes inside the rounded corners.
    Box(
        Modifier
            .fillMaxWidth()
            .height(padHeight)
            .clip(RoundedCornerShape(12.dp))
    ) {
        // Reading width.floatValue here recomposes the pad whenever the shared width changes.
        ZHandwritingPad(
            state = pad, modifier = Modifier.fillMaxSize(),
            strokeWidth = width.floatValue
        )
        // The hint appears only while the pad has no strokes and no saved signature is selected;
        // either one hides it.
        if (pad.isEmpty() && selectedSaved.value == null) {
            Text("请在框内签名", modifier = Modifier.align(Alignment.Center), color = ZFaint, style = TSmall)
        }
    }
    Spacer(Modifier.height(10.dp))

    penSelector()
}
