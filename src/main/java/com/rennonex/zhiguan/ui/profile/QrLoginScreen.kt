/*
 * Runs a two-step desktop login by QR code: the user scans a code shown on the computer, then
 * types a 4-digit number to confirm. Screen state lives in remembered variables inside
 * QrLoginScreen; the top-level helpers get setter lambdas and never own that state. A scan result
 * goes through sceneFromQr, then Repos.Auth.qrScan; the typed digits go to Repos.Auth.qrConfirm
 * together with the same sceneId. The step moves SCAN, then CONFIRM, then DONE, and drops back to
 * SCAN when the scan call fails or the user rescans.
 */
package com.rennonex.zhiguan.ui.profile

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.journeyapps.barcodescanner.CaptureActivity
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZField
import com.rennonex.zhiguan.ui.kit.ZPage
import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.kit.ZTopBar
import com.rennonex.zhiguan.ui.theme.TBody
import com.rennonex.zhiguan.ui.theme.TCap
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZDanger
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZInk2
import com.rennonex.zhiguan.ui.theme.ZInk4
import com.rennonex.zhiguan.ui.theme.ZPurple
import com.rennonex.zhiguan.ui.theme.ZSuccess
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun QrLoginScreen(nav: NavHostController) {
    val scope = rememberCoroutineScope()
    // Picks which card the `when` below renders; every transition is made by assigning this value.
    var step by remember { mutableStateOf(QrStep.SCAN) }
    // Normalised id from sceneFromQr; confirm sends it back, so it must be set before the user
    // reaches the confirm button.
    var sceneId by remember { mutableStateOf("") }
    var number by remember { mutableStateOf("") }
    // True while a backend call is in flight; it disables and relabels the confirm button.
    var busy by remember { mutableStateOf(false) }
    // An empty string means no error; any non-blank text is shown under whichever card is visible.
    var error by remember { mutableStateOf("") }

    val scanner = rememberLauncherForActivityResult(ScanContract()) { result ->
        val raw = result?.contents?.trim().orEmpty()
        // A cancelled scan returns no contents, so the screen stays as it was and no error is
        // shown.
        if (raw.isBlank()) return@rememberLauncherForActivityResult
        val scanned = sceneFromQr(raw)
        if (scanned == null) {
            error = "\u672a\u8bc6\u522b\u5230\u8bc1\u5230\u7535\u8111\u7aef\u767b\u5f55\u4e8c\u7ef4\u7801\uff0c\u8bf7\u5bf9\u51c6\u767b\u5f55\u9875\u4e8c\u7ef4\u7801\u540e\u91cd\u8bd5"
            return@rememberLauncherForActivityResult
        }
        // State is switched before the network call so the confirm card appears at once, while
        // busy blocks confirming until qrScan finishes.
        sceneId = scanned
        number = ""
        error = ""
        step = QrStep.CONFIRM
        scope.launch {
            busy = true
            // A failure sends the user back to the scan card with the message; a success changes
            // nothing else here, because the step is already CONFIRM.
            runCatching { Repos.Auth.qrScan(scanned) }
                .onFailure {
                    error = it.displayMessage()
                    step = QrStep.SCAN
                }
            busy = false
        }
    }

    ZPage {
        ZTopBar(title = "\u626b\u7801\u767b\u5f55\u7535\u8111\u7aef", onBack = { nav.popBackStack() })

        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(18.dp)) {
            when (step) {
                QrStep.SCAN -> ZCard(padding = 18.dp) {
                    StepText("1", "\u6253\u5f00\u8bc1\u5230\u624b\u8f66\u7aef\uff0c\u5728\u7535\u8111\u7aef\u83dc\u5355\u6216\u5bfc\u822a\u680f\u70b9\u51fb\u201c\u626b\u7801\u767b\u5f55\u624b\u8f66\u7aef\u201d\uff0c\u7136\u540e\u5c55\u793a\u4e8c\u7ef4\u7801")
                    StepText("2", "\u8ba9\u7535\u8111\u4e8c\u7ef4\u7801\u73b0\u8eab\u5e76\u4fdd\u6301\u663e\u793a\uff0c\u786e\u4fdd\u624b\u673a\u6444\u50cf\u5934\u5bf9\u5230\u7535\u8111\u5c4f\u5e55")
                    StepText("3", "\u626b\u7801\u540e\u5728\u624b\u673a\u4e0a\u8f93\u5165\u7535\u8111\u7aef\u663e\u793a\u7684 4 \u4f4d\u6570\u5b57\u5b8c\u6210\u786e\u8ba4\uff0c\u914d\u7f6e\u5b8c\u6210\u540e\u8ba9\u624b\u673a\u4e0e\u7535\u8111\u5173\u95ed\u8fde\u63a5")
                    Spacer(Modifier.height(14.dp))
                    // startScan clears any old error before the camera opens, so a stale message
                    // is not left showing behind the scanner.
                    ZPrimaryButton("\u6253\u5f00\u626b\u7801", modifier = Modifier.fillMaxWidth(), onClick = { startScan(scanner, { error = it }) })
                }

                QrStep.CONFIRM -> ZCard(padding = 18.dp) {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("\u8f93\u5165\u7535\u8111\u7aef\u6570\u5b57", color = ZInk, fontWeight = FontWeight.Bold, style = TBody)
                        // Resets the scene and the digits before scanning again, so an old sceneId
                        // cannot be confirmed against a new code.
                        TextButton(onClick = { rescan({ sceneId = it }, { number = it }, { error = it }, { step = it }, scanner) }) {
                            Text("\u91cd\u626b", color = ZPurple, fontWeight = FontWeight.Bold)
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "\u8bf7\u76f4\u63a5\u770b\u7535\u8111\u4e8c\u7ef4\u7801\u4e0b\u65b9\u663e\u793a\u7684 4 \u4f4d\u6570\u5b57\uff0c\u786e\u8ba4\u540e\u5373\u53ef\u767b\u5f55\uff1b\u767b\u5f55\u5b8c\u6210\u94fe\u8def\u4f1a\u81ea\u52a8\u5b58\u5165\u624b\u673a\u672c\u5730\uff0c\u914d\u7f6e\u5b8c\u6210\u540e\u624b\u673a\u548c\u7535\u8111\u7684\u8fde\u63a5\u81ea\u52a8\u79fb\u9664\uff0c\u8bf7\u5c3d\u5feb\u8f93\u5165\u907f\u514d\u8fc7\u671f",
                        color = ZInk2,
                        fontSize = 16.sp,
                        style = TSmall
                    )
                    Spacer(Modifier.height(14.dp))
                    // Keeps only digits and at most four of them; for example, pasting "12a345"
                    // leaves "1234".
                    ZField(number, { number = it.filter(Char::isDigit).take(4) }, "4\u4f4d\u6570\u5b57", KeyboardType.Number)
                    Spacer(Modifier.height(16.dp))
                    ZPrimaryButton(
                        if (busy) "\u767b\u5f55\u4e2d..." else "\u786e\u8ba4\u767b\u5f55",
                        enabled = !busy,
                        modifier = Modifier.fillMaxWidth(),
                        onClick = { confirm(scope, busy, { busy = it }, number, { error = it }, sceneId, { step = it }) }
                    )
                }

                QrStep.DONE -> ZCard(padding = 22.dp) {
                    Text("\u2713", color = ZSuccess, fontSize = 34.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(10.dp))
                    Text("\u626b\u7801\u767b\u5f55\u540c\u6b65\u6210\u529f", color = ZInk, fontSize = 20.sp, fontWeight = FontWeight.Bold, style = TSmall)
                    Spacer(Modifier.height(8.dp))
                    Text("\u624b\u673a\u8d26\u53f7\u5df2\u540c\u6b65\u5230\u7535\u8111\u7aef\uff0c\u8ba2\u5355\u7edf\u8ba1\u548c\u660e\u7ec6\u4f1a\u540c\u6b65\u5230\u4e00\u4e2a\u8d26\u53f7\u4e0b", color = ZInk4, style = TBody)
                    Spacer(Modifier.height(18.dp))
                    ZPrimaryButton("\u8fd4\u56de\u6211\u7684", modifier = Modifier.fillMaxWidth(), onClick = { nav.popBackStack() })
                }
            }

            // Placed after the `when`, so the same error slot serves all three steps.
            if (error.isNotBlank()) {
                Spacer(Modifier.height(12.dp))
                Text(error, color = ZDanger, lineHeight = 16.sp, style = TSmall)
            }
        }
    }
}

@Composable
internal fun StepText(title: String, desc: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.Top) {
        Box(Modifier.height(18.dp).padding(end = 8.dp), contentAlignment = Alignment.Center) {
            Text(title, color = ZPurple, fontWeight = FontWeight.Bold, style = TCap)
        }
        Text(desc, color = ZInk2, lineHeight = 17.sp, style = TSmall)
    }
}

/**
 * Limits the scanner to QR codes with a locked orientation and no beep; the result comes back
 * through the callback registered in QrLoginScreen.
 */
private fun startScan(
    launcher: ManagedActivityResultLauncher<ScanOptions, ScanIntentResult>,
    fail: (String) -> Unit
) {
    fail("")
    launcher.launch(
        ScanOptions()
            .setDesiredBarcodeFormats(ScanOptions.QR_CODE)
            .setPrompt("\u626b\u63cf\u7535\u8111\u7aef\u767b\u5f55\u4e8c\u7ef4\u7801")
            .setBeepEnabled(false)
            .setOrientationLocked(true)
            .setCaptureActivity(CaptureActivity::class.java)
    )
}

/**
 * Clears the scene, digits and error and returns to the SCAN card before opening the scanner; if
 * that scan is cancelled, the user stays on the scan card.
 */
private fun rescan(
    setSceneId: (String) -> Unit,
    setNumber: (String) -> Unit,
    fail: (String) -> Unit,
    setStep: (QrStep) -> Unit,
    launcher: ManagedActivityResultLauncher<ScanOptions, ScanIntentResult>
) {
    setSceneId("")
    setNumber("")
    fail("")
    setStep(QrStep.SCAN)
    startScan(launcher, fail)
}

/**
 * Checks the input locally first, so only a well-formed 4-digit code reaches qrConfirm.
 */
private fun confirm(
    scope: CoroutineScope,
    busy: Boolean,
    setBusy: (Boolean) -> Unit,
    number: String,
    fail: (String) -> Unit,
    sceneId: String,
    setStep: (QrStep) -> Unit
) {
    // Guards against a second tap while a confirm or scan call is still running.
    if (busy) return
    val code = number.trim()
    // The whole trimmed string must be exactly four digits; "123" or "12345" sets the error and
    // sends no request.
    if (!Regex("^\\d{4}$").matches(code)) {
        fail("\u8bf7\u8f93\u5165\u7535\u8111\u7aef\u663e\u793a\u7684 4 \u4f4d\u6570\u5b57")
        return
    }
    scope.launch {
        setBusy(true)
        fail("")
        // Only success moves the screen to DONE; a failure keeps the CONFIRM card and the typed
        // digits so the user can try again.
        runCatching { Repos.Auth.qrConfirm(sceneId, code) }
            .onSuccess { setStep(QrStep.DONE) }
            .onFailure { fail(it.displayMessage()) }
        // Runs after either outcome, because runCatching has already absorbed the failure.
        setBusy(false)
    }
}

// Accepts either a bare 32-hex scene id or a URI carrying it as "sceneId" or "scene" query parameter.
private fun sceneFromQr(raw: String): String? {
    // Exactly 32 hex characters with nothing around them; this same check also validates an id
    // taken from a URI.
    val sceneRegex = Regex("^[0-9a-fA-F]{32}$")
    // A bare id is lowercased; for example, "ABCDEF0123456789ABCDEF0123456789" becomes
    // "abcdef0123456789abcdef0123456789".
    if (sceneRegex.matches(raw)) return raw.lowercase(Locale.ROOT)
    // Uri.parse can throw on some input, and so can reading the query of a link that isn't
    // hierarchical (WIFI:, mailto:), so any parse failure counts as "not a login code" and returns null.
    val uri = runCatching { Uri.parse(raw) }.getOrNull() ?: return null
    // "sceneId" is tried first, and "scene" is read only when the first parameter is absent.
    val sceneId = runCatching { uri.getQueryParameter("sceneId") ?: uri.getQueryParameter("scene") }.getOrNull() ?: return null
    // An id read from a query is trimmed but keeps its letter case; any value that is not 32 hex
    // characters yields null, which the caller reports as an unrecognised code.
    return sceneId.trim().takeIf { sceneRegex.matches(it) }
}
