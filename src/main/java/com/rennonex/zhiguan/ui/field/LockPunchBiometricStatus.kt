/*
 * Renders a biometric-readiness block inside the caller's Column: a row holding a status sentence
 * and a tag, a 6dp gap, then a hint line. Every text and the tag tone are chosen from the single
 * biometricOk flag fixed at construction, so showing a different state takes a new instance.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZTone

/** 生物识别就绪态展示（指纹/人脸快捷打卡） */
class LockPunchBiometricStatus(private val biometricOk: Boolean) {
    @Composable
    fun ColumnScope.Content() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the sentence take all row width left over, which keeps the tag
            // pushed to the row's right end.
            Text(
                if (biometricOk) "已开启指纹 / 人脸快捷打卡" else "当前设备不支持生物识别",
                modifier = Modifier.weight(1f), color = com.rennonex.zhiguan.ui.theme.ZInk, style = com.rennonex.zhiguan.ui.theme.TBodyStrong,
            )
            // Green tone when ready, orange when falling back.
            ZTag(if (biometricOk) "已就绪" else "降级", if (biometricOk) ZTone.Green else ZTone.Orange)
        }
        Spacer(Modifier.height(6.dp))
        // The fallback hint tells the user the button below still submits the punch.
        Text(
            if (biometricOk) "验证指纹或面容后立即提交打卡，无需进入打卡页。" else "仍可直接点击下方按钮打卡，考勤数据同样实时提交。",
            color = com.rennonex.zhiguan.ui.theme.ZMut, style = com.rennonex.zhiguan.ui.theme.TSmall, lineHeight = 18.sp,
        )
    }
}
