/*
 * Full punch page. On entry it asks for location permission if needed and then gets a fix. Each
 * new fix triggers reverse geocoding, and the fix, together with the employee id and linked
 * project, drives a fetch of the punch context that sets the default and available scenes. Today's
 * records decide whether the button clocks in or out. Submitting goes through submitPunch, which
 * sends the punch or queues it offline on a network failure, and then bumps reload so the records
 * and the button label refresh.
 */
package com.rennonex.zhiguan.ui.field

import android.Manifest
import android.location.Location
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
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
import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.data.local.PendingPunchQueue
import com.rennonex.zhiguan.data.remote.ApiException
import com.rennonex.zhiguan.data.remote.AttendancePunchRecord
import com.rennonex.zhiguan.data.remote.PunchContext
import com.rennonex.zhiguan.data.remote.PunchPayload
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.common.LinkOption
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZPage
import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.kit.ZSecondaryButton
import com.rennonex.zhiguan.ui.kit.ZSection
import com.rennonex.zhiguan.ui.kit.ZToastAuto
import com.rennonex.zhiguan.ui.kit.ZTopBar
import com.rennonex.zhiguan.ui.theme.TDisplay
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.TBodyStrong
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut
import java.util.UUID
import kotlinx.coroutines.launch

/** 考勤打卡：定位与地址、围栏与场景、关联项目，提交上 / 下班打卡；今日记录。 */
@Composable
fun PunchScreen(nav: NavHostController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val records = remember { mutableStateOf<UiState<List<AttendancePunchRecord>>>(UiState.Loading) }
    val projectState = remember { mutableStateOf<LinkOption?>(null) }
    val sceneOverride = remember { mutableStateOf("") }
    var punchCtx by remember { mutableStateOf<PunchContext?>(null) }
    var employeeId by remember { mutableStateOf<String?>(null) }
    var fix by remember { mutableStateOf<Location?>(null) }
    // Starts true, so the status line reads "正在定位…" until the first answer or a permission
    // refusal.
    var locating by remember { mutableStateOf(true) }
    var address by remember { mutableStateOf<String?>(null) }
    var reload by remember { mutableIntStateOf(0) }
    var submitting by remember { mutableStateOf(false) }
    var toast by remember { mutableStateOf("") }

    fun locate() {
        locating = true
        // loc is null when neither a fresh nor a cached fix came in before the timeout, and the
        // status line then shows "未获取定位".
        requestCurrentLocation(context) { loc ->
            fix = loc
            locating = false
        }
    }
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        if (granted.values.any { it }) locate() else {
            locating = false
            toast = "未授予定位权限，打卡将不带位置"
        }
    }
    // The system dialog is shown only when neither permission is held.
    LaunchedEffect(Unit) {
        if (hasLocationPermission(context)) locate()
        else permission.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
    }
    // The system geocoder answers first; the Tianditu service is asked only when it has nothing.
    LaunchedEffect(fix) {
        val f = fix ?: return@LaunchedEffect
        // Cleared first, so the status line shows "正在解析地址…" while a new fix is being resolved.
        address = null
        // The last resort is the raw coordinates at five decimals, such as "30.12345, 120.54321",
        // so every resolved fix ends with some address string.
        address = reverseGeocodeSystem(context, f.latitude, f.longitude).ifBlank { null }
            ?: reverseGeocodeTianditu(f.latitude, f.longitude)
            ?: "%.5f, %.5f".format(f.latitude, f.longitude)
    }
    LaunchedEffect(reload) {
        records.value = try {
            val id = Repos.employeeId().also { employeeId = it }
            UiState.Success(Repos.Attendance.punches(id, Fmt.todayDate()))
        } catch (e: Exception) {
            UiState.Failed(e.displayMessage())
        }
    }
    // Fence, scenes and trips depend on where the user is and which project is linked.
    LaunchedEffect(employeeId, fix, projectState.value?.id) {
        // Nothing is fetched until the employee id is known; without a fix the coordinates go as
        // null.
        val id = employeeId ?: return@LaunchedEffect
        val f = fix
        // A failed fetch leaves punchCtx null, which falls back to the "office" scene below.
        punchCtx = runCatching {
            Repos.Attendance.context(id, projectState.value?.id, f?.latitude, f?.longitude, f?.accuracy)
        }.getOrNull()
    }

    // Empty while loading or after a failure, so punchType stays clock_in until the records
    // arrive.
    val today = (records.value as? UiState.Success)?.data.orEmpty()
    val punchType = if (today.any { it.punchType == "clock_in" }) "clock_out" else "clock_in"
    // A non-blank user choice wins, then the context's scene, then "office". For example, an
    // override of "" with a context scene of "site" gives "site".
    val effectiveScene = sceneOverride.value.ifBlank { punchCtx?.scene ?: "office" }
    // Never empty: without a list from the context, the only choice is the effective scene.
    val availableScenes = punchCtx?.availableScenes?.takeIf { it.isNotEmpty() } ?: listOf(effectiveScene)

    ZPage {
        ZTopBar("考勤打卡", { nav.popBackStack() }, "定位后提交上 / 下班打卡")
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 18.dp),
        ) {
            Spacer(Modifier.height(12.dp))
            ZCard {
                Text(Fmt.nowTime(), style = TDisplay, color = ZInk)
                Text("${Fmt.todayDate()} ${Fmt.weekLabel()}", style = TSmall, color = ZMut)
                Spacer(Modifier.height(10.dp))
                Text(
                    when {
                        locating -> "正在定位…"
                        fix == null -> "未获取定位"
                        else -> address ?: "正在解析地址…"
                    },
                    style = TBodyStrong, color = ZInk,
                )
                Spacer(Modifier.height(14.dp))
                ZPrimaryButton(Fmt.punchTypeLabel(punchType), loading = submitting) {
                    val id = employeeId
                    if (id == null) {
                        toast = "正在读取员工档案，请稍后"
                    } else {
                        submitting = true
                        scope.launch {
                            // Sends the fix and address as they are at tap time; the address may
                            // still be null if geocoding has not finished.
                            toast = submitPunch(id, punchType, fix, address, projectState.value?.id, effectiveScene)
                            reload++
                            submitting = false
                        }
                    }
                }
                // Relocating is offered only after the current attempt ends, and only while
                // permission is held.
                if (!locating && hasLocationPermission(context)) {
                    Spacer(Modifier.height(8.dp))
                    ZSecondaryButton("重新定位", Modifier.fillMaxWidth()) { locate() }
                }
            }
            ZSection("打卡场景")
            // The scene section writes the user's choice into sceneOverride, which feeds
            // effectiveScene.
            ZCard { PunchSceneSection(availableScenes, effectiveScene, punchCtx, sceneOverride) }
            ZSection("关联项目")
            ZCard { PunchProjectSection(projectState) }
            ZSection("打卡信息")
            ZCard { PunchInfoSection(records) }
            // The section action opens the monthly attendance page.
            ZSection("今日记录", "月度考勤", { nav.navigate("attendance") })
            ZCard { PunchRecordsSection(records) }
            Spacer(Modifier.height(20.dp))
        }
    }
    ZToastAuto(toast)
}

/**
 * 提交一次打卡，返回给用户的提示。网关不可达（网络类失败）时打卡进入离线队列 [PendingPunchQueue]，
 * 由「待同步」补传；业务失败直接给出网关的说法。
 */
internal suspend fun submitPunch(
    employeeId: String,
    punchType: String,
    fix: Location?,
    address: String?,
    projectId: String?,
    scene: String?,
): String {
    // A fresh clientSubmitId is drawn on every call, so each tap is a separate submission.
    val payload = PunchPayload(
        employeeId = employeeId,
        punchType = punchType,
        punchTime = Fmt.localIso(),
        projectId = projectId,
        locationLat = fix?.latitude,
        locationLng = fix?.longitude,
        locationAccuracy = fix?.accuracy,
        address = address,
        deviceId = Repos.deviceId(),
        clientTime = Fmt.localIso(),
        scene = scene,
        clientSubmitId = UUID.randomUUID().toString(),
    )
    return try {
        Repos.Attendance.punch(payload)
        "${Fmt.punchTypeLabel(punchType)}成功"
    } catch (e: Exception) {
        // Only a network-kind ApiException goes to the queue; any other failure returns its
        // message and nothing is stored.
        if (e !is ApiException || e.kind != ApiException.Kind.Network) return e.displayMessage()
        // The queued item carries the same employee, type, location, project and scene, with the
        // accuracy widened to Double.
        PendingPunchQueue.enqueue(
            PendingPunchQueue.newItem(
                employeeId, punchType, address, fix?.latitude, fix?.longitude,
                fix?.accuracy?.toDouble(), Repos.deviceId(), projectId, scene,
            ),
        )
        "网络异常，打卡已存入离线队列，联网后可在「待同步」补传"
    }
}
