package com.rennonex.zhiguan.ui.apply

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import com.rennonex.zhiguan.ui.common.PhotoUploader
import com.rennonex.zhiguan.ui.kit.ZFormLabel
import com.rennonex.zhiguan.ui.kit.ZField
import com.rennonex.zhiguan.ui.kit.ZKV
import com.rennonex.zhiguan.ui.kit.ZToastAuto
import kotlinx.coroutines.launch

// -------------------------------------------------------- 请假申请 ----

private val LEAVE_TYPES = listOf(LeaveType.ANNUAL, LeaveType.COMP, LeaveType.SICK, LeaveType.MATERNITY, LeaveType.PAID)

/**
 * Returns null before the balance has loaded and for types with no tracked balance, such as
 * MATERNITY and PAID, so the chip shows no subtitle.
 */
private fun leaveBalanceText(typeName: String, r: com.rennonex.zhiguan.data.remote.LeaveBalanceRecord?): String? {
    r ?: return null
    val h = when (typeName) {
        "ANNUAL" -> r.annualRemainingHours
        "COMP" -> r.compensatoryRemainingHours
        "SICK" -> r.sickRemainingHours
        else -> return null
    }
    return "剩余 ${Fmt.hours(h)}h"
}

@Composable
fun LeaveScreen(controller: NavHostController) {
    var type by remember { mutableStateOf(LeaveType.ANNUAL.name) }
    var dateFrom by remember { mutableStateOf("") }
    var timeFrom by remember { mutableStateOf("09:00") }
    var dateTo by remember { mutableStateOf("") }
    var timeTo by remember { mutableStateOf("18:00") }
    var reason by remember { mutableStateOf("") }
    var photos by remember { mutableStateOf(emptyList<String>()) }
    // Which date picker is open: "" for none, "from" for the start date
    var picker by remember { mutableStateOf("") }
    var balance by remember { mutableStateOf<LeaveBalanceRecord?>(null) }
    var submitting by remember { mutableStateOf(false) }
    var toast by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    val leaveMonth = remember {
        // Seeded once, on first composition, when dateFrom is still blank, so the picker opens on
        // today's month; take(7) keeps the "yyyy-MM" part of a "yyyy-MM-dd" string. Later edits to
        // dateFrom do not move it.
        mutableStateOf(dateFrom.ifBlank { com.rennonex.zhiguan.data.Fmt.today() }.take(7))
    }

    // Keyed on Unit, so the balance is fetched once for each time this screen enters composition.
    LaunchedEffect(Unit) {
        balance = LeaveBalance.load()
    }

    // type is only ever set from a LeaveType name, so valueOf does not throw here.
    val leaveType = LeaveType.valueOf(type)
    val typeLabel = when (leaveType) {
        LeaveType.ANNUAL -> "年假"
        LeaveType.COMP -> "调休"
        LeaveType.MATERNITY -> "产假"
        LeaveType.SICK -> "病假"
        LeaveType.PAID -> "事假（扣薪）"
    }
    val estText = Fmt.dur(Fmt.calcLeaveDays(dateFrom, leaveTime(timeFrom), dateTo, leaveTime(timeTo)))
    val quota = when (leaveType) {
        LeaveType.ANNUAL -> balance?.annualRemainingHours
        LeaveType.COMP -> balance?.compensatoryRemainingHours
        LeaveType.SICK -> balance?.sickRemainingHours
        else -> null
    }
    // These types must carry at least one attachment before submit is enabled.
    val needsDoc = leaveType == LeaveType.SICK || leaveType == LeaveType.MATERNITY || leaveType == LeaveType.COMP

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        FormPage(
            title = "请假申请",
            onBack = { controller.popBackStack() },
            submitLabel = "提交请假",
            canSubmit = dateFrom.isNotBlank() && dateTo.isNotBlank() && reason.isNotBlank() &&
                estText != "不足0.5天" && (!needsDoc || photos.isNotEmpty()) && !submitting,
            submitting = submitting,
            onSubmit = {
                submitting = true
                scope.launch {
                    Backend.submitLeave(
                        backendLeaveType(leaveType),
                        "$dateFrom ${leaveTime(timeFrom)}", "$dateTo ${leaveTime(timeTo)}",
                        reason, photos, type, willConvert(leaveType, estText), convToast(leaveType, estText),
                    ).onSuccess { controller.popBackStack() }
                        .onFailure { e -> toast = e.message ?: "网络不可用" }
                    // Runs after either outcome, so the button re-enables after a failure.
                    submitting = false
                }
            },
        ) {
            ZFormLabel("假期类型", required = true)
            ZChipRow(
                values = LEAVE_TYPES,
                selected = leaveType,
                onSelect = { type = it.name },
                labelOf = { it.title },
                subOf = { leaveBalanceText(typeName(it), balance) },
            )

            Spacer(Modifier.height(Spacing.md))
            ZDateTimeRange(
                from = combineDateTime(dateFrom, leaveTime(timeFrom)),
                to = combineDateTime(dateTo, leaveTime(timeTo)),
                onPickFrom = { day -> dateFrom = day },
                onPickTo = { day -> dateTo = day },
            )
            Spacer(Modifier.height(Spacing.sm))
            ZFieldRow(label = "起", onClick = { picker = "from" }) {
                ZInlineValue(askFromLabel(dateFrom, leaveTime(timeFrom)))
            }
            ZFieldRow(label = "止") {
                ZInlineValue(askFromLabel(dateTo, leaveTime(timeTo)))
            }
            ZKV("时长", "$estText ($typeLabel)")

            // A missing or zero-or-negative quota falls through to the "不足 0.5 天" line.
            quota?.takeIf { it > 0 }?.let { q ->
                val qTxt = "剩余 ${Fmt.hours(q)}h"
                ZKV("$typeLabel额度", "$qTxt → 申请后 ${Fmt.hours(q - dayHours(estText))}h")
            } ?: ZKV("$typeLabel额度", "不足 0.5 天不能申请")

            ZFormLabel("请假事由", required = true)
            ZField(
                reason, { reason = it }, "请简要说明请假原因，便于领导审批",
                singleLine = false, minHeight = 88,
            )

            ZFormLabel(
                "上传凭证", required = needsDoc,
                hint = "支持图片 / PDF / Word",
            )
            PhotoUploader(photos, { photos = it }, onToast = { toast = it })

            Spacer(Modifier.height(Spacing.sm))
            ZKV("审批路径", "直接主管 王一 → 人力资源")
        }

        ZToast(toast, Modifier.align(Alignment.TopStart).padding(top = Spacing.s3))
    }

    if (picker == "from") {
        ZDatePicker(
            value = dateFrom, current = leaveMonth,
            onPick = { d -> dateFrom = d },
            onPrev = { leaveMonth.value = ymOffset(leaveMonth.value, -1) },
            onNext = { leaveMonth.value = ymOffset(leaveMonth.value, 1) },
        )
    }
}

/**
 * Matches on the pair's second element; any time string not in LEAVE_TIMES falls back to
 * LeaveTime.AM.
 */
private fun leaveTime(t: String) = LEAVE_TIMES.firstOrNull { it.second == t } ?: LeaveTime.AM

/**
 * Reads only the leading digits of the duration text: "3天" gives 3, "1.5天" gives 1, and "不足0.5天"
 * or any text starting with a non-digit gives 0.
 */
private fun dayHours(text: String): Int = text.takeWhile { it.isDigit() }.toIntOrNull() ?: 0

// -------------------------------------------------------- 加班申请 ----

@Composable
fun OvertimeScreen(nav: NavHostController) {
    var date by remember { mutableStateOf(Fmt.todayDate()) }
    var hours by remember { mutableStateOf("") }
    var reason by remember { mutableStateOf("") }
    var photos by remember { mutableStateOf(emptyList<String>()) }
    val scope = rememberCoroutineScope()
    var submitting by remember { mutableStateOf(false) }
    var toast by remember { mutableStateOf("") }
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        FormPage(
            "加班申请", onBack = { nav.popBackStack() },
            submitLabel = "提交加班",
            canSubmit = date.length == 10 && (hours.toDoubleOrNull() ?: 0.0) > 0.0 &&
                reason.isNotBlank() && photos.isNotEmpty() && !submitting,
            submitting = submitting,
            onSubmit = {
                submitting = true
                scope.launch {
                    // Both branches clear submitting first; on success the screen is popped.
                    Backend.submitOvertime(date, hours, reason, photos).fold(
                        onSuccess = { submitting = false; nav.popBackStack(); Unit },
                        onFailure = { submitting = false; toast = it.message ?: "网络不可用" },
                    )
                }
            },
        ) {
            ZFormLabel("加班日期", required = true)
            ZField(date, { date = it }, "yyyy-MM-dd")
            Spacer(Modifier.height(14.dp))
            ZFormLabel("加班时长（小时）", required = true)
            ZField(hours, { hours = it }, "如 2.5", keyboardType = KeyboardType.Decimal)
            Spacer(Modifier.height(14.dp))
            ZFormLabel("加班事由", required = true)
            ZField(reason, { reason = it }, "请填写加班工作内容",
                singleLine = false, minHeight = 88)
            Spacer(Modifier.height(14.dp))
            ZFormLabel("上传凭证", required = true, hint = "加班通知、工作记录，支持图片/PDF/Word")
            PhotoUploader(photos, { photos = it },
                onToast = { toast = it })
            Spacer(Modifier.height(10.dp))
            ZKV("转调休", "审批通过后按 1:1 转入调休，不发放加班费")
        }
        ZToastAuto(toast)
    }
}
