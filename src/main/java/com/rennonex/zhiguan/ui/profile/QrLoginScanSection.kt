/*
 * Renders the phone-side QR login panel: a tinted card with a scan prompt, three numbered
 * instructions and a button that opens the camera scanner. The button passes the caller's launcher
 * and error state to startScan. startScan builds QR-only scan options and launches them. The scan
 * result goes to whichever callback the launcher was registered with, not to code here. A failure
 * to launch is written into the caller's error state as a message.
 */
package com.rennonex.zhiguan.ui.profile

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.theme.TH3
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZPurple
import com.rennonex.zhiguan.ui.theme.ZPurpleSoft

/** 扫码登录 */
@Composable
internal fun QrLoginScanSection(
    scanner: ManagedActivityResultLauncher<com.journeyapps.barcodescanner.ScanOptions, com.journeyapps.barcodescanner.ScanIntentResult>,
    error: MutableState<String?>
) {
    // Fixed 150dp-high card, rounded and tinted, with its icon and hint centred both ways.
    Box(
        Modifier
            .fillMaxWidth()
            .height(150.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(ZPurpleSoft),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(
                Icons.Filled.QrCodeScanner,
                contentDescription = "扫码",
                tint = ZPurple,
                modifier = Modifier.size(38.dp)
            )
            Spacer(Modifier.height(8.dp))
            Text("对准电脑端登录页的二维码", color = ZPurple, style = TSmall)
        }
    }
    Spacer(Modifier.height(16.dp))
    Text("操作步骤", color = ZInk, style = TH3)
    Spacer(Modifier.height(8.dp))
    // The third step refers to a 4-digit anti-phishing code shown on the computer, which is
    // entered after the scan.
    StepText("1", "在电脑浏览器打开证到登录页，切换到「扫码登录」")
    StepText("2", "用本机扫描电脑屏幕上的二维码")
    StepText("3", "输入电脑端显示的 4 位防钓鱼数字并确认")
    Spacer(Modifier.height(16.dp))
    ZPrimaryButton(
        "打开相机扫码",
        Modifier.fillMaxWidth()
    ) {
        startScan(scanner, error)
    }
}

/**
 * Takes the same launcher and error state as the section, so a launch failure lands in state the
 * caller owns.
 */
private fun startScan(
    scanner: ManagedActivityResultLauncher<com.journeyapps.barcodescanner.ScanOptions, com.journeyapps.barcodescanner.ScanIntentResult>,
    error: MutableState<String?>
) {
    try {
        // The prompt repeats the card's hint. Decoding is limited to QR codes, with the beep off
        // and orientation unlocked.
        val options =
            com.journeyapps.barcodescanner.ScanOptions().setPrompt("对准电脑端登录页的二维码").setBeepEnabled(false)
                .setOrientationLocked(false).setDesiredBarcodeFormats(com.journeyapps.barcodescanner.ScanOptions.QR_CODE)
        // Returns right away; the ScanIntentResult is delivered later to the launcher's registered
        // callback.
        scanner.launch(options)
    } catch (_: Throwable) {
        // 启动扫码失败时显示错误提示
        error.value = "无法打开相机，请到系统设置授予相机权限后重试"
    }
}
