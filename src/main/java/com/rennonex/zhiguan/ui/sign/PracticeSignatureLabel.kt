/*
 * Shows a tappable text label in a row unless practice is true; a tap sets the shared showLibrary
 * state to true for the caller to read.
 */
package com.rennonex.zhiguan.ui.sign

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZPurple

@Composable
fun RowScope.PracticeSignatureLabel(
    practice: Boolean,
    showLibrary: MutableState<Boolean>,
) {
    if (!practice) {
        // The label only ever sets the flag to true, and padding after clickable makes the padded
        // area part of the tap target.
        Text("我的签名",
            modifier = Modifier.clickable { showLibrary.value = true }.padding(horizontal = 6.dp, vertical = 4.dp),
            color = ZPurple, style = TSmall)
    }
}
