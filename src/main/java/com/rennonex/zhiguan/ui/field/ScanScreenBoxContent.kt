/*
 * Builds the column content for the scan card: a tinted, rounded placeholder box showing a large
 * glyph and an aiming hint, followed by a primary button that starts barcode scanning through the
 * launcher passed in. The function returns a ColumnScope lambda instead of drawing directly, so
 * the caller places it inside its own column card. Scan results go to whoever registered the
 * launcher, not to this code.
 */
package com.rennonex.zhiguan.ui.field

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.journeyapps.barcodescanner.CaptureActivity
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions
import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZPurple
import com.rennonex.zhiguan.ui.theme.ZPurpleSoft

/**
 * 扫码卡片内容：扫描框占位与"打开相机扫码"按钮，点击后以全屏 CaptureActivity 扫码。
 */
internal fun scanBoxContent(launcher: ManagedActivityResultLauncher<ScanOptions, ScanIntentResult>): @Composable ColumnScope.() -> Unit = {
    Box(
        modifier = Modifier.fillMaxWidth().height(150.dp).clip(RoundedCornerShape(14.dp)).background(ZPurpleSoft),
        contentAlignment = Alignment.Center
    ) {
        // The column centers the glyph and hint horizontally, while the Box's Center alignment
        // places the whole column in the middle of the 150 dp area.
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("扫", color = ZPurple, fontSize = 34.sp, fontWeight = FontWeight.ExtraBold)
            Spacer(Modifier.height(8.dp))
            Text("对准样品标签二维码 / 条码", color = ZPurple, style = TSmall)
        }
    }
    Spacer(Modifier.height(16.dp))
    ZPrimaryButton("打开相机扫码") {
        // The options accept every code type, turn off the beep and lock orientation. The capture
        // activity is named explicitly, so scanning runs in a full-screen CaptureActivity.
        launcher.launch(
            ScanOptions()
                .setDesiredBarcodeFormats(ScanOptions.ALL_CODE_TYPES)
                .setPrompt("扫描样品标签")
                .setBeepEnabled(false)
                .setOrientationLocked(true)
                .setCaptureActivity(CaptureActivity::class.java)
        )
    }
}
