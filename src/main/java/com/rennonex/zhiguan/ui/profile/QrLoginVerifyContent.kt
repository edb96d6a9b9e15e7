/*
 * Renders the step where the user types the 4-digit number shown beside the QR code on the
 * computer. All state lives in MutableState holders owned by the caller. The field writes
 * numberState and clears errorState, and busyState disables both actions and shows loading on the
 * confirm button. Confirming and rescanning are handed to the onConfirm and onRescan callbacks, so
 * this composable sends no request itself.
 */
package com.rennonex.zhiguan.ui.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rennonex.zhiguan.ui.kit.ZField
import com.rennonex.zhiguan.ui.kit.ZFormLabel
import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.theme.TCap
import com.rennonex.zhiguan.ui.theme.TH3
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZPurple

/** 验证电脑端显示的 4 位数字 */
@Composable
internal fun ColumnScope.QrLoginVerifyContent(
    numberState: MutableState<String>,
    errorState: MutableState<String>,
    busyState: MutableState<Boolean>,
    onConfirm: () -> Unit,
    onRescan: () -> Unit,
) {
    Text("已扫描，等待确认", color = ZInk, style = TH3)
    Spacer(Modifier.height(4.dp))
    Text(
        "二维码有效期 60 秒，请尽快输入电脑端二维码旁显示的 4 位数字。",
        color = ZMut, style = TCap,
        lineHeight = 16.sp,
    )
    Spacer(Modifier.height(16.dp))

    ZFormLabel("电脑端显示的 4 位数字")
    // The delegated read makes this composable recompose whenever the number changes, which keeps
    // the field and the button state current.
    val number by numberState
    // Each edit strips non-digits and keeps the first four, so pasting "48a21x9" stores "4821".
    // Every change also clears any earlier error.
    ZField(
        value = number,
        onValueChange = {
            numberState.value = it.filter(Char::isDigit).take(4)
            errorState.value = ""
        },
        placeholder = "如 4821",
        keyboardType = KeyboardType.Number,
    )
    Spacer(Modifier.height(8.dp))
    Text(
        "数字用于确认你正在登录的是电脑端页面，请勿向他人透露。",
        color = ZMut, style = TCap,
        lineHeight = 16.sp,
    )

    Spacer(Modifier.height(14.dp))
    // The button is enabled only when nothing is in flight and exactly four digits are present.
    // While busy it shows loading, so a second confirm cannot start.
    ZPrimaryButton(
        "确认登录",
        modifier = Modifier.fillMaxWidth(),
        enabled = !busyState.value && number.length == 4,
        loading = busyState.value,
        onClick = onConfirm,
    )
    Spacer(Modifier.height(6.dp))
    // The link is disabled while busy. Clipping comes before clickable so the ripple is rounded,
    // and padding comes after clickable so the padding is part of the touch area.
    Text(
        "重新扫码",
        color = ZPurple,
        fontSize = 12.5.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier
            .align(Alignment.CenterHorizontally)
            .clip(RoundedCornerShape(10.dp))
            .clickable(enabled = !busyState.value, onClick = onRescan)
            .padding(horizontal = 14.dp, vertical = 8.dp),
    )
}
