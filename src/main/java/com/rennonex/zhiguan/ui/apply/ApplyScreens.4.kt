package com.rennonex.zhiguan.ui.apply

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.MakeupQuota
import com.rennonex.zhiguan.ui.common.PhotoUploader
import com.rennonex.zhiguan.ui.common.ProjectLinkField
import com.rennonex.zhiguan.ui.kit.ZField
import com.rennonex.zhiguan.ui.kit.ZFormLabel
import com.rennonex.zhiguan.ui.kit.ZChips
import com.rennonex.zhiguan.ui.kit.ZToastAuto
import com.rennonex.zhiguan.ui.theme.tSmall
import com.rennonex.zhiguan.ui.theme.zMut
import com.rennonex.zhiguan.ui.theme.zWarn
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

@Composable
fun PunchFixScreen(nav: NavHostController) {
    var cDate by remember { mutableStateOf(Fmt.todayDate()) }
    var cTime by remember { mutableStateOf(Fmt.nowTime()) }
    var cType by remember { mutableStateOf("clock_in") }
    var cReason by remember { mutableStateOf("") }
    var cProjId by remember { mutableStateOf("") }
    var cProjLbl by remember { mutableStateOf("") }
    var cFiles by remember { mutableStateOf(emptyList<String>()) }
    var quota by remember { mutableStateOf<MakeupQuota?>(null) }
    val scope = rememberCoroutineScope()
    var busy by remember { mutableStateOf(false) }
    var toast by remember { mutableStateOf("") }

    // Loads this month's make-up punch quota.
    fun refreshQuota() {
        // Failures are ignored, so quota stays null and the quota line is not shown.
        scope.launch { runCatching { Api.makeupQuota() }.onSuccess { quota = it } }
    }

    // Keyed on Unit, so the quota loads once when the screen enters composition.
    LaunchedEffect(Unit) { refreshQuota() }

    Box(Modifier.fillMaxSize()) {
    // Submit is gated on length only: 10 characters for yyyy-MM-dd and 5 for HH:mm, so a
    // well-sized but invalid date still passes here.
    FormPage("补卡申请", "日期 yyyy-MM-dd，时间 HH:mm",
        onBack = { nav.popBackStack() },
        submitLabel = "提交补卡", enabled = cDate.length == 10 && cTime.length == 5 && cReason.isNotBlank() && cFiles.isNotEmpty() && !busy,
        loading = busy,
        onSubmit = { scope.launch {
            // Setting busy first disables submit, so a second tap cannot send a duplicate request.
            busy = true
            val payload = buildJsonObject {
                put("checkDate", cDate); put("checkTime", cTime); put("checkType", cType)
                // Credential URLs are sent only when present, and projectId only when a project is
                // linked.
                put("reason", cReason.trim()); if (cFiles.isNotEmpty()) put("credentialUrls", json(cFiles))
                if (cProjId.isNotBlank()) put("projectId", cProjId)
            }
            runCatching { Api.fixAttendance(payload) }
                .onSuccess { res ->
                    quota = res.quota
                    toast = "已提交，等待审批"
                    // The 700 ms pause keeps the success toast visible before leaving the screen.
                    kotlinx.coroutines.delay(700); nav.popBackStack()
                }
                .onFailure { toast = if (it.isNetErr()) "网络异常，请稍后重试" else (it.apiMsg()?.takeIf { m -> m.isNotBlank() } ?: "提交失败") }
            // Runs after both outcomes, so the form can be resubmitted after a failure.
            busy = false
        } },
    ) {
        ZFormLabel("补卡类型", true)
        // The first value of each pair is what gets sent as checkType.
        val types = listOf(Triple("clock_in","上班",null), Triple("clock_out","下班",null), Triple("out","外出",null), Triple("back","返回",null))
        ZChips(types, cType) { cType = it }
        quota?.let { q ->
            Spacer(Modifier.height(10.dp))
            Text("本月已用 ${q.used}/${q.limit} 次，剩余 ${q.remaining} 次" + (if (q.needHrReview) "；本次提交将追加人事复核" else ""),
                color = if (q.needHrReview) zWarn else zMut, style = tSmall)
        }
        Spacer(Modifier.height(14.dp))
        ZFormLabel("关联项目", false, "可选，用于项目工时归集")
        // Clearing the selection resets both id and label to empty.
        ProjectLinkField(cProjId, cProjLbl) { p -> cProjId = p?.id ?: ""; cProjLbl = p?.label ?: "" }
        Spacer(Modifier.height(14.dp))
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Box(Modifier.weight(1f)) { ZFormLabel("补卡日期", true); ZField(cDate, { cDate = it }, "yyyy-MM-dd") }
            Box(Modifier.weight(1f)) { ZFormLabel("补卡时间", true); ZField(cTime, { cTime = it }, "HH:mm") }
        }
        Spacer(Modifier.height(14.dp))
        ZFormLabel("补卡原因", true)
        ZField(cReason, { cReason = it }, "请说明未打卡原因", singleLine = false, minHeight = 88)
        Spacer(Modifier.height(14.dp))
        ZFormLabel("上传凭证", true, "打卡截图、现场证明，支持图片/PDF/Word")
        PhotoUploader(cFiles, { cFiles = it }, onError = { toast = it })
    }
    // Placed in the outer Box so the toast overlays the form.
    ZToastAuto(toast)
    }
}
