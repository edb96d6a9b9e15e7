/*
 * Shows an app update dialog that is driven by a shared set of remembered Compose states. A
 * delayed startup check and foreground-resume checks both go through checkForUpdate, which fills
 * updateInfo when a new version should be offered. While updateInfo is non-null, the dialog
 * renders; the confirm button downloads the package through AppUpdateManager and then hands it to
 * the installer, reporting progress and errors through the same states. Resume checks only start
 * after the startup check has begun, and they are throttled by lastCheckAt.
 */
package com.rennonex.zhiguan.ui.common

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.rennonex.zhiguan.data.update.AppUpdateManager
import com.rennonex.zhiguan.data.update.UpdateInfo
import com.rennonex.zhiguan.ui.theme.TBody
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZDanger
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZPurple
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * This throttle applies only to resume checks; the startup check passes force = true and ignores
 * it.
 */
private const val FOREGROUND_CHECK_INTERVAL_MS = 60_000L

/**
 * 全局自动更新弹窗：
 * - App 启动后延迟检查一次
 * - 回到前台时按间隔再次检查
 */
@Composable
fun AutoUpdatePrompt() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current

    val updateInfo = remember { mutableStateOf<UpdateInfo?>(null) }
    val downloading = remember { mutableStateOf(false) }
    val progress = remember { mutableIntStateOf(0) }
    // A blank value means no error line is shown; each new download attempt clears it.
    val error = remember { mutableStateOf("") }

    // 用户点过“稍后”后，非强制升级的同一个版本本轮会话中不再弹出。
    val dismissedVersion = remember { mutableStateOf<String?>(null) }
    // Starting at 0 lets the first non-forced check pass, because the current time minus 0 is far
    // above the interval.
    val lastCheckAt = remember { mutableLongStateOf(0L) }
    // This gates resume checks, so the ON_RESUME that arrives during launch does not race the
    // delayed startup check.
    val startupCheckDone = remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        // 启动 1.2 秒后再检查。
        delay(1200)
        // The flag is set before the check runs, so later resumes are then limited only by
        // lastCheckAt, which checkForUpdate stamps at once.
        startupCheckDone.value = true
        checkForUpdate(
            context = context,
            lastCheckAt = lastCheckAt,
            dismissedVersion = dismissedVersion,
            updateInfo = updateInfo,
            force = true,
        )
    }

    DisposableEffect(lifecycleOwner) {
        // Each resume launches its own coroutine, and checkForUpdate decides whether the interval
        // allows a real check.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && startupCheckDone.value) {
                scope.launch {
                    checkForUpdate(
                        context = context,
                        lastCheckAt = lastCheckAt,
                        dismissedVersion = dismissedVersion,
                        updateInfo = updateInfo,
                        force = false,
                    )
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The observer is removed when the composable leaves, or when lifecycleOwner changes and
        // the effect restarts, so observers do not pile up.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // With no pending update, nothing is drawn, but all remembered state, including
    // dismissedVersion, is kept.
    val info = updateInfo.value ?: return

    AlertDialog(
        onDismissRequest = {
            if (!info.force && !downloading.value) {
                updateInfo.value = null
                dismissedVersion.value = info.versionName
            }
        },
        confirmButton = {
            TextButton(
                enabled = !downloading.value,
                onClick = {
                    downloading.value = true
                    progress.intValue = 0
                    error.value = ""
                    scope.launch {
                        // Each percent reported by the callback is written in a new coroutine on
                        // this scope, not directly inside the callback.
                        val downloaded = runCatching {
                            AppUpdateManager.download(context, info) { percent ->
                                scope.launch { progress.intValue = percent }
                            }
                        }
                        // Installation is attempted only after a successful download. Only a
                        // successful install call clears the dialog.
                        downloaded.onSuccess { apk ->
                            runCatching {
                                AppUpdateManager.install(context, apk)
                            }.onSuccess {
                                // 已触发系统安装页，清掉本地弹窗状态。
                                updateInfo.value = null
                            }.onFailure { e ->
                                if (e is AppUpdateManager.InstallPermissionRequiredException) {
                                    error.value = "请先允许「安装未知应用」，再重新下载安装"
                                    // A failure to open the settings screen is swallowed, so the
                                    // permission message stays visible.
                                    runCatching { AppUpdateManager.openInstallPermissionSettings(context) }
                                } else {
                                    error.value = e.message ?: "无法启动安装器"
                                }
                            }
                        }
                        downloaded.onFailure { e ->
                            error.value = e.message ?: "下载失败"
                        }
                        // This runs after either outcome and re-enables the buttons for a retry.
                        // After a successful install, the dialog is already gone.
                        downloading.value = false
                    }
                },
            ) {
                Text(if (downloading.value) "下载中…" else "立即更新", color = ZPurple)
            }
        },
        dismissButton = {
            if (!info.force) {
                TextButton(
                    onClick = {
                        updateInfo.value = null
                        dismissedVersion.value = info.versionName
                    },
                    enabled = !downloading.value,
                ) {
                    Text("稍后")
                }
            }
        },
        title = {
            Text("发现新版本 v${info.versionName}", color = ZInk, style = TBody)
        },
        text = {
            Column {
                Text(
                    text = info.changelog.ifBlank { "建议更新到最新版本，获得更稳定的使用体验。" },
                    color = ZMut,
                    style = TSmall,
                )
                if (downloading.value) {
                    Spacer(Modifier.height(12.dp))
                    // The integer percent is scaled to the 0..1 range, so 45 becomes 0.45.
                    LinearProgressIndicator(
                        progress = { progress.intValue / 100f },
                        modifier = Modifier.fillMaxWidth(),
                        color = ZPurple,
                    )
                    Spacer(Modifier.height(6.dp))
                    Text("正在下载升级包 ${progress.intValue}%", color = ZMut, style = TSmall)
                }
                if (error.value.isNotBlank()) {
                    Spacer(Modifier.height(8.dp))
                    Text(error.value, color = ZDanger, style = TSmall)
                }
            }
        },
    )
}

/**
 * This updates updateInfo only when a check runs, succeeds, and finds a version that has not been
 * dismissed or is forced. Otherwise it returns without touching the dialog.
 */
private suspend fun checkForUpdate(
    context: Context,
    lastCheckAt: MutableLongState,
    dismissedVersion: MutableState<String?>,
    updateInfo: MutableState<UpdateInfo?>,
    force: Boolean = false,
) {
    val now = System.currentTimeMillis()
    // For example, with a last check at 100000 ms and now at 130000 ms, the gap of 30000 is under
    // 60000, so a non-forced call returns.
    if (!force && now - lastCheckAt.longValue < FOREGROUND_CHECK_INTERVAL_MS) return
    // The time is stamped before the network call, so a failed check still counts, and a resume
    // right after it is throttled.
    lastCheckAt.longValue = now

    // Any exception or null result ends the check silently.
    val checked = runCatching {
        // The URL follows the gateway setting (ApiClient.gateway + updates/latest.json).
        AppUpdateManager.check(context)
    }.getOrNull() ?: return

    // 同版本用户选择“稍后”后，非强制升级不反复弹。
    if (!checked.force && checked.versionName == dismissedVersion.value) return
    // Assigning here shows the dialog, or replaces the info it already displays.
    updateInfo.value = checked
}
