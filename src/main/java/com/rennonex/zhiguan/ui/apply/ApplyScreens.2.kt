package com.rennonex.zhiguan.ui.apply

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.LeaveBalanceRecord
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.common.PhotoUploader
import com.rennonex.zhiguan.ui.common.ProjectLinkField
import com.rennonex.zhiguan.ui.kit.ZChips
import com.rennonex.zhiguan.ui.kit.ZFormLabel
import com.rennonex.zhiguan.ui.kit.ZField
import com.rennonex.zhiguan.ui.kit.ZKV
import com.rennonex.zhiguan.ui.kit.ZToastAuto
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

private val LEAVE_TYPES = listOf(
    Triple("personal", "事假", null),
    Triple("sick", "病假", null),
    Triple("annual", "年假", null),
    Triple("compensatory", "调休", null),
)

/** 请假申请：请假类型 / 关联项目 / 起止日期 / 请假事由（必填）/ 上传凭证（必填） */
@Composable
fun LeaveScreen(nav: NavHostController) {
    // Starts on the first LEAVE_TYPES key; these keys are what gets sent as leave_type.
    var type by remember { mutableStateOf("personal") }
    var startDate by remember { mutableStateOf(Fmt.todayDate()) }
    var endDate by remember { mutableStateOf(Fmt.todayDate()) }
    var reason by remember { mutableStateOf("") }
    var projectId by remember { mutableStateOf("") }
    var projectLabel by remember { mutableStateOf("") }
    var evidences by remember { mutableStateOf(listOf<String>()) }
    // 调休时长（小时）：选调休类型默认按天数×8 预填，可改
    var compHours by remember { mutableStateOf("") }
    var rawBalance by remember { mutableStateOf<LeaveBalanceRecord?>(null) }
    val scope = rememberCoroutineScope()
    var busy by remember { mutableStateOf(false) }
    var toast by remember { mutableStateOf("") }

    // Recomputed on every recomposition, so it always follows the typed dates.
    val days = Fmt.daysBetweenInclusive(startDate, endDate)
    // Missing balances read as 0.0 for display only; the submit guard checks rawBalance itself.
    val annualRemain = rawBalance?.annualLeaveBalance ?: 0.0
    val compRemain = rawBalance?.compTimeBalance ?: 0.0
    val compRemainDays = rawBalance?.compTimeBalanceDays ?: 0.0
    val compValue = compHours.toDoubleOrNull() ?: 0.0
    val isCompType = type == "compensatory"

    // 假期余额（年假天数 / 调休小时、天数）
    LaunchedEffect(Unit) {
        // A failed fetch leaves rawBalance null: the balance row stays hidden and the submit guard
        // skips both limits.
        runCatching {
            Repos.Apply.leaveBalance(Repos.employeeId())
        }.onSuccess { rawBalance = it }
    }

    Box(Modifier.fillMaxSize()) {
        // Dates count as filled once they are 10 characters long, the length of yyyy-MM-dd.
        // Balance limits apply only after the balance has loaded, so a failed fetch never blocks
        // submission.
        FormPage(
            title = "请假申请", subtitle = "起止日期格式 yyyy-MM-dd",
            onBack = { nav.popBackStack(); Unit },
            submitText = "提交请假",
            enabled = startDate.length == 10 && endDate.length == 10 && !reason.isBlank() &&
                evidences.isNotEmpty() &&
                (if (isCompType) compValue > 0 &&
                    (rawBalance == null || compValue <= compRemain) // 调休不超可用小时
                else (days > 0 && !(type == "annual" && rawBalance != null &&
                    days > annualRemain)) // 年假不超可用天数
                ) && !busy,
            busy = busy,
            onSubmit = {
                busy = true
                toast = ""
                val payload = buildMap<String, Any> {
                    if (isCompType) {
                        // A non-zero entry is always required here, so the hours field is what
                        // gets sent; toInt drops the fraction, so 2.5 is sent as 2. This branch
                        // sends no leave_type and a fixed days value instead of the date count.
                        this["comp_hours"] = (if (compValue > 0) compValue else days * 8).toInt()
                        this["days"] = 0.0001
                    } else {
                        this["leave_type"] = type
                        this["days"] = days
                    }
                    this["start_date"] = startDate
                    this["end_date"] = endDate
                    put("reason", reason)
                    // The image list is sent as one JSON array string, not as a nested list.
                    put("evidence_images", Json.encodeToString(evidences))
                    // The key is left out when no project is linked.
                    if (projectId.isNotEmpty()) put("project_id", projectId)
                }
                scope.launch {
                    runCatching {
                        // A missing map entry makes !! throw inside runCatching, so it shows as
                        // the failure toast.
                        Repos.Apply.submit(APPLY_VIEW_TYPE["leave"]!!, payload)
                    }.onSuccess {
                        toast = "请假已提交，等待学校审批"
                        // busy is not reset on success, so the form stays locked until the screen
                        // is popped.
                        nav.popBackStack()
                    }.onFailure {
                        toast = it.message ?: "提交失败"
                        // Unlocks the form only on failure so the user can retry.
                        busy = false
                    }
                }
            },
        ) {
            ZFormLabel("请假类型", required = true)
            ZChips(LEAVE_TYPES, value = type, onChange = {
                type = it
                // 选调休时默认按天数 ×8 小时预填，用户可改
                if (it == "compensatory" && compHours.isBlank()) {
                    // Prefills only while the field is blank, so switching types keeps an edited
                    // value; a two-day range gives 16 hours.
                    compHours = Fmt.number(days * 8, 1)
                }
            })
            if (rawBalance != null) {
                Spacer(Modifier.height(10.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    Box(Modifier.weight(1f)) {
                        ZKV("年假剩余", "${Fmt.number(annualRemain, 1)} 天")
                    }
                    Box(Modifier.weight(1f)) {
                        ZKV("调休剩余", "${Fmt.number(compRemain, 1)} 小时")
                    }
                }
            }
            Spacer(Modifier.height(14.dp))
            ZFormLabel("关联项目", required = false, hint = "可选，用于项目排期预警")
            ProjectLinkField(value = projectId, label = projectLabel, onChange = { opt ->
                projectId = opt?.id ?: ""; projectLabel = opt?.label ?: ""
            })
            Spacer(Modifier.height(14.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                Box(Modifier.weight(1f)) {
                    ZFormLabel("开始日期", required = true)
                    ZField(startDate, { startDate = it }, placeholder = "yyyy-MM-dd")
                }
                Box(Modifier.weight(1f)) {
                    ZFormLabel("结束日期", required = true)
                    ZField(endDate, { endDate = it }, placeholder = "yyyy-MM-dd")
                }
            }
            Spacer(Modifier.height(10.dp))
            if (isCompType) {
                // 调休：必填精确时长（小时），超可用时长不可提交
                ZFormLabel("调休时长（小时）", required = true)
                ZField(compHours, { compHours = it }, placeholder = "如 2.5",
                    keyboardType = KeyboardType.Decimal)
                Spacer(Modifier.height(8.dp))
                ZKV(
                    "可用调休",
                    "${Fmt.number(compRemain, 1)} 小时（约 ${Fmt.number(compRemainDays, 1)} 天）",
                )
            } else {
                ZKV("请假天数", "${Fmt.number(days, 1)} 天")
            }
            ZFormLabel("请假事由", required = true)
            ZField(reason, { reason = it }, placeholder = "请填写请假原因", singleLine = false, minHeight = 88)
            Spacer(Modifier.height(14.dp))
            ZFormLabel("上传凭证", required = true, hint = "病假证明、就医记录，支持图片/PDF/Word")
            PhotoUploader(images = evidences, onChange = { evidences = it },
                onError = { toast = it })
        }
        ZToastAuto(toast)
    }
}
