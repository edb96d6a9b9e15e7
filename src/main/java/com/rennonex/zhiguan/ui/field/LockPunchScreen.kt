/*
 * Quick punch page. It reads today's punches to choose between clock-in and clock-out, can gate
 * the submit behind a biometric prompt, and sends the punch through submitPunch, the same path as
 * the full punch page. The position is fetched once on entry, and only if permission is already
 * held; the address is resolved only at submit time. After each submit the reload counter rereads
 * today's records, which flips the button label.
 */
package com.rennonex.zhiguan.ui.field

import android.location.Location
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.AttendancePunchRecord
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.common.LinkOption
import com.rennonex.zhiguan.ui.common.biometricReady
import com.rennonex.zhiguan.ui.common.promptBiometric
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZPage
import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.kit.ZSection
import com.rennonex.zhiguan.ui.kit.ZToastAuto
import com.rennonex.zhiguan.ui.kit.ZTopBar
import kotlinx.coroutines.launch

/** 快捷打卡（锁屏入口）：生物识别就绪态、可选关联项目，验证后直接提交打卡。 */
@Composable
fun LockPunchScreen(nav: NavHostController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Checked once when the screen enters composition; it is not re-evaluated if biometrics change
    // while the page is open.
    val biometricOk = remember { context.biometricReady() }
    val project = remember { mutableStateOf<LinkOption?>(null) }
    var records by remember { mutableStateOf<List<AttendancePunchRecord>>(emptyList()) }
    var employeeId by remember { mutableStateOf<String?>(null) }
    var fix by remember { mutableStateOf<Location?>(null) }
    var reload by remember { mutableIntStateOf(0) }
    var submitting by remember { mutableStateOf(false) }
    var toast by remember { mutableStateOf("") }

    // No permission prompt here: the position is taken only when location is already allowed.
    LaunchedEffect(Unit) {
        // The fix stays null when no position arrives, and the punch then goes in without
        // coordinates or address.
        if (hasLocationPermission(context)) requestCurrentLocation(context) { fix = it }
    }
    LaunchedEffect(reload) {
        try {
            // employeeId is stored before the punches call, so punching still works when reading
            // the records fails.
            val id = Repos.employeeId().also { employeeId = it }
            records = Repos.Attendance.punches(id, Fmt.todayDate())
        } catch (e: Exception) {
            toast = e.displayMessage()
        }
    }
    // Any clock_in today makes the next punch a clock_out. No records gives clock_in, [clock_in]
    // gives clock_out, and [clock_in, clock_out] still gives clock_out.
    val punchType = if (records.any { it.punchType == "clock_in" }) "clock_out" else "clock_in"
    val label = Fmt.punchTypeLabel(punchType)

    fun punch() {
        val id = employeeId
        // employeeId is null until the reload effect has read it.
        if (id == null) {
            toast = "正在读取员工档案，请稍后"
            return
        }
        submitting = true
        scope.launch {
            val f = fix
            // A blank system result falls through to Tianditu, and when both give nothing the
            // address stays null. With no fix the lookup is skipped entirely.
            val address = f?.let {
                reverseGeocodeSystem(context, it.latitude, it.longitude).ifBlank { null }
                    ?: reverseGeocodeTianditu(it.latitude, it.longitude)
            }
            // The scene is passed as null here, while the full punch page sends its chosen scene.
            toast = submitPunch(id, punchType, f, address, project.value?.id, null)
            // Rereading today's records recomputes punchType for the next tap.
            reload++
            submitting = false
        }
    }

    ZPage {
        ZTopBar("快捷打卡", { nav.popBackStack() }, "指纹 / 人脸验证后直接打卡")
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 18.dp),
        ) {
            Spacer(Modifier.height(12.dp))
            ZCard { with(LockPunchBiometricStatus(biometricOk)) { Content() } }
            ZSection("关联项目")
            ZCard { with(LockPunchProjectField(project)) { Content() } }
            Spacer(Modifier.height(16.dp))
            ZPrimaryButton(if (biometricOk) "验证并$label" else label, loading = submitting) {
                // Without biometrics, or when the prompt cannot be shown, the punch goes straight in.
                val prompted = biometricOk && context.promptBiometric(
                    "快捷打卡", "验证指纹或面容后提交$label",
                    onSuccess = { punch() },
                    onError = { toast = it },
                )
                // When the prompt is shown, the punch happens only in onSuccess; an error only
                // shows a toast.
                if (!prompted) punch()
            }
            ZSection("今日打卡")
            ZCard { with(LockPunchRecords(records, nav)) { Content() } }
            Spacer(Modifier.height(20.dp))
        }
    }
    ZToastAuto(toast)
}
