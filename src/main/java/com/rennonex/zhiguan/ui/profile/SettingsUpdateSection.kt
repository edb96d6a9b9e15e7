/*
 * Renders the version-update card and runs manual update checks, with all state held in
 * caller-owned MutableState objects. The button calls checkUpdate, which runs
 * AppUpdateManager.check in the caller's scope and writes exactly one of pending, notice or error.
 * The card re-reads checking, downloading, progress, notice and error to pick its label, progress
 * bar and messages, while pending, downloading and progress are acted on or driven by the caller.
 */
package com.rennonex.zhiguan.ui.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import android.content.Context
import com.rennonex.zhiguan.data.update.AppUpdateManager
import com.rennonex.zhiguan.data.update.UpdateInfo
import com.rennonex.zhiguan.ui.kit.ZSecondaryButton
import com.rennonex.zhiguan.ui.theme.TH3
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZDanger
import com.rennonex.zhiguan.ui.theme.ZFaint
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZLine
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZPurple
import com.rennonex.zhiguan.ui.theme.ZSuccess

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SettingsUpdateSection(
    private val scope: CoroutineScope,
    private val checking: MutableState<Boolean>,
    private val downloading: MutableState<Boolean>,
    private val pending: MutableState<UpdateInfo?>,
    private val notice: MutableState<String>,
    private val error: MutableState<String>,
    private val progress: MutableIntState
) {
    @Composable
    fun ColumnScope.Content() {
        Text("\u7248\u672c\u66f4\u65b0", color = ZInk, style = TH3)
        Spacer(Modifier.height(6.dp))
        Text("\u5f53\u524d\u7248\u672c v2.1.24\uff0828\uff09", color = ZMut, style = TSmall)
        Spacer(Modifier.height(4.dp))
        Text("\u542f\u52a8\u65f6\u4f1a\u81ea\u52a8\u68c0\u67e5\u66f4\u65b0\uff0c\u4e5f\u53ef\u4ee5\u624b\u52a8\u68c0\u67e5", color = ZFaint, style = TSmall)
        Spacer(Modifier.height(12.dp))
        // checkUpdate sets checking before launching and resets it in finally, so the busy label
        // covers the whole check, failures included.
        val label = if (checking.value) "\u6b63\u5728\u68c0\u67e5\u2026" else "\u68c0\u67e5\u66f4\u65b0"
        // Read during composition because the onClick lambda is not composable and cannot read
        // CompositionLocals itself.
        val context = LocalContext.current
        ZSecondaryButton(label, modifier = Modifier.fillMaxWidth()) {
            checkUpdate(context, scope, checking, downloading, pending, notice, error)
        }
        if (downloading.value) {
            Spacer(Modifier.height(12.dp))
            ZLinearProgress()
            Spacer(Modifier.height(6.dp))
            Text("\u6b63\u5728\u4e0b\u8f7d\u5347\u7ea7\u5305 ${progress.intValue}%", color = ZMut, style = TSmall)
        }
        // Both messages are cleared when a check starts, and each check refills at most one of
        // them.
        if (notice.value.isNotBlank()) {
            Spacer(Modifier.height(10.dp))
            Text(notice.value, color = ZSuccess, style = TSmall)
        }
        if (error.value.isNotBlank()) {
            Spacer(Modifier.height(10.dp))
            Text(error.value, color = ZDanger, style = TSmall)
        }
    }

    @Composable
    private fun ZLinearProgress() {
        // Maps a percent to the indicator's 0..1 fraction, for example 45 becomes 0.45; this code
        // does not clamp values outside 0..100.
        LinearProgressIndicator(
            progress = { progress.intValue / 100f },
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp)
                .clip(RoundedCornerShape(3.dp)),
            color = ZPurple,
            trackColor = ZLine
        )
    }
}

/**
 * 手动检查更新：有新版本时写入 [pending]（由设置页弹窗询问是否下载），没有时在 [notice] 提示已是最新；
 * 检查中或下载中再点不重复发起。
 */
private fun checkUpdate(
    context: Context,
    scope: CoroutineScope,
    checking: MutableState<Boolean>,
    downloading: MutableState<Boolean>,
    pending: MutableState<UpdateInfo?>,
    notice: MutableState<String>,
    error: MutableState<String>,
) {
    if (checking.value || downloading.value) return
    // Set synchronously before launching, so a second tap arriving before the coroutine runs
    // already sees it and returns.
    checking.value = true
    notice.value = ""
    error.value = ""
    scope.launch {
        try {
            val info = AppUpdateManager.check(context)
            // Null means no newer version; a non-null result is only stored in pending, and
            // nothing is downloaded here.
            if (info == null) notice.value = "当前已是最新版本" else pending.value = info
        } catch (e: Exception) {
            // Any Exception from check becomes the error text, with a fixed fallback when it
            // carries no message.
            error.value = e.message ?: "检查更新失败"
        } finally {
            // Runs after success, failure or cancellation, so later taps are accepted again and
            // the label returns to idle.
            checking.value = false
        }
    }
}
