/*
 * Runs the settings page: it holds every piece of UI state, passes it to SettingsContent, and
 * shows three confirmation dialogs. An update check sets pending, which opens the update dialog.
 * Confirming clears pending and starts downloadAndInstall, which reports progress and errors back
 * through the same states. The cache size is measured on first composition and again after
 * clearing. Logout navigates to login and empties the back stack.
 */
package com.rennonex.zhiguan.ui.profile

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.AppViewModel
import com.rennonex.zhiguan.data.session.SessionStore
import com.rennonex.zhiguan.data.update.AppUpdateManager
import com.rennonex.zhiguan.data.update.UpdateInfo
import com.rennonex.zhiguan.ui.common.biometricReady
import com.rennonex.zhiguan.ui.kit.ZDialog
import com.rennonex.zhiguan.ui.kit.ZPage
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 设置：账号、版本更新、登录安全、缓存、通知开关与退出登录。 */
@Composable
fun SettingsScreen(nav: NavHostController, app: AppViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val checking = remember { mutableStateOf(false) }
    val downloading = remember { mutableStateOf(false) }
    // Non-null shows the new-version dialog; both of its buttons set it back to null.
    val pending = remember { mutableStateOf<UpdateInfo?>(null) }
    val notice = remember { mutableStateOf("") }
    val error = remember { mutableStateOf("") }
    // Download percent, reset to 0 at the start of each download.
    val progress = remember { mutableIntStateOf(0) }
    // Keyed on context, so biometric support is checked once per context rather than on every
    // recomposition.
    val lockSupported = remember(context) { context.biometricReady() }
    // Measured once here and again only after a clear, so files added later are not counted until
    // the screen is recreated.
    val cacheText = remember { mutableStateOf(cacheSizeText(context.cacheDir)) }
    val showClear = remember { mutableStateOf(false) }
    // The switches start from the stored preferences, so they show what was chosen before a restart.
    val notifyTodo = remember { mutableStateOf(SessionStore.notifyTodo) }
    val notifyApproval = remember { mutableStateOf(SessionStore.notifyApproval) }
    val notifySystem = remember { mutableStateOf(SessionStore.notifySystem) }
    val showLogout = remember { mutableStateOf(false) }

    ZPage {
        SettingsContent(
            nav, app, scope, checking, downloading, pending, notice, error, progress, lockSupported,
            cacheText, showClear, notifyTodo, notifyApproval, notifySystem, showLogout,
        )
    }

    // pending is cleared before the download starts, so the dialog cannot be confirmed twice.
    pending.value?.let { info ->
        ZDialog(
            title = "发现新版本 v${info.versionName}",
            message = info.changelog.ifBlank { "建议更新到最新版本，获得更稳定的使用体验。" },
            confirmText = "立即更新",
            onConfirm = {
                pending.value = null
                downloadAndInstall(context, scope, info, downloading, progress, error)
            },
            onDismiss = { pending.value = null },
        )
    }
    if (showClear.value) {
        // Deletes each child of the cache directory but keeps the directory itself, then measures
        // the size again.
        ZDialog(
            title = "清除缓存",
            message = "将删除图片、安装包等本机缓存文件，不影响账号与设置。",
            confirmText = "清除",
            onConfirm = {
                showClear.value = false
                context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
                cacheText.value = cacheSizeText(context.cacheDir)
            },
            onDismiss = { showClear.value = false },
        )
    }
    if (showLogout.value) {
        ZDialog(
            title = "退出登录",
            message = "确定要退出当前账号吗？退出后需重新输入账号密码登录。",
            confirmText = "退出",
            danger = true,
            onConfirm = {
                showLogout.value = false
                app.logout { nav.navigate("login") { popUpTo(0) { inclusive = true } } }
            },
            onDismiss = { showLogout.value = false },
        )
    }
}

/**
 * Downloads the package with the percent shown in the update card, then hands it to the system
 * installer. Without the "install unknown apps" permission the settings page for it is opened.
 */
private fun downloadAndInstall(
    context: Context,
    scope: CoroutineScope,
    info: UpdateInfo,
    downloading: MutableState<Boolean>,
    progress: MutableIntState,
    error: MutableState<String>,
) {
    // A download already in progress makes a second request do nothing.
    if (downloading.value) return
    // State is reset on the caller's thread before launching, so the card updates before any
    // network work.
    downloading.value = true
    progress.intValue = 0
    error.value = ""
    scope.launch {
        try {
            // Each progress callback launches its own update in the screen scope instead of
            // writing state directly from inside the download.
            val apk = AppUpdateManager.download(context, info) { p -> scope.launch { updateDownloadProgress(progress, p) } }
            AppUpdateManager.install(context, apk)
        } catch (e: AppUpdateManager.InstallPermissionRequiredException) {
            error.value = "请先允许「安装未知应用」，再重新下载安装"
            // A failure to open the settings page is ignored, so the permission message stays
            // visible.
            runCatching { AppUpdateManager.openInstallPermissionSettings(context) }
        } catch (e: Exception) {
            // An exception without a message falls back to a generic download-failed text.
            error.value = e.message ?: "下载失败"
        } finally {
            // Runs on success and on failure, so the button becomes usable again in both cases.
            downloading.value = false
        }
    }
}

/** 缓存目录占用，例如 "0 B"、"12.5 KB"、"3.2 MB"。 */
private fun cacheSizeText(dir: File): String {
    // Adds up files in every subfolder and skips the folders themselves, so an empty or missing
    // directory gives 0 B.
    val bytes = dir.walkBottomUp().filter { it.isFile }.sumOf { it.length() }
    return when {
        // 1023 gives "1023 B", 1536 gives "1.5 KB", and 3355443 gives "3.2 MB"; Locale.ROOT keeps
        // the decimal point a dot.
        bytes < 1024 -> "$bytes B"
        bytes < 1024 * 1024 -> String.format(Locale.ROOT, "%.1f KB", bytes / 1024.0)
        else -> String.format(Locale.ROOT, "%.1f MB", bytes / 1024.0 / 1024.0)
    }
}
