package com.rennonex.zhiguan.ui.apply

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.ui.common.CustomerLinkField
import com.rennonex.zhiguan.ui.common.ProjectLinkField
import com.rennonex.zhiguan.ui.kit.ZChips
import com.rennonex.zhiguan.ui.kit.ZField
import com.rennonex.zhiguan.ui.kit.ZFormLabel
import com.rennonex.zhiguan.ui.kit.ZKV
import com.rennonex.zhiguan.ui.kit.ZToastAuto
import kotlinx.coroutines.launch

private val OUT_TRIP_TYPES = listOf(
    Triple("out", "公出", null),
    Triple("field", "现场", null),
)

@Composable
fun OutTripScreen(nav: NavHostController) {
    // The default must stay one of the first elements of OUT_TRIP_TYPES.
    val type = remember { mutableStateOf("out") }
    val destination = remember { mutableStateOf("") }
    // Both dates start as today, so a new entry covers a single date until edited.
    val start = remember { mutableStateOf(Fmt.todayDate()) }
    val end = remember { mutableStateOf(Fmt.todayDate()) }
    val reason = remember { mutableStateOf("") }
    val projectId = remember { mutableStateOf("") }
    val projectLabel = remember { mutableStateOf("") }
    val customerId = remember { mutableStateOf("") }
    val customerLabel = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    val saving = remember { mutableStateOf(false) }
    val toast = remember { mutableStateOf("") }

    // This is recomputed from the raw date text on every recomposition, so the displayed count
    // follows each keystroke in either date field.
    val days = Fmt.daysBetweenInclusive(start.value, end.value)
    // Whitespace-only destination or reason counts as empty. The dates are not checked here.
    // Requiring !saving keeps a second tap from starting another submit while one is running.
    val canSubmit = destination.value.isNotBlank() && reason.value.isNotBlank() && !saving.value

    fun submit() {
        // The flag is set before launching, so the button disables on this tap. The finally block
        // clears it even if popBackStack throws.
        saving.value = true
        scope.launch {
            try {
                nav.popBackStack()
            } finally {
                saving.value = false
            }
        }
    }

    Box(Modifier.fillMaxSize()) {
        FormPage(
            title = "外出登记",
            hint = "起止日期格式 yyyy-MM-dd",
            onBack = { nav.popBackStack() },
            submitText = "提交外出登记",
            canSubmit = canSubmit,
            saving = saving.value,
            onSubmit = { submit() },
        ) {
            ZFormLabel("外出类型", required = true)
            ZChips(OUT_TRIP_TYPES, type.value) { setType(type, it) }
            Spacer(Modifier.height(14.dp))
            ZFormLabel("外出地点", required = true)
            ZField(
                destination.value,
                { setDestination(destination, it) },
                hint = "如 客户现场 / 杭州市",
            )
            Spacer(Modifier.height(14.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                Box(Modifier.weight(1f)) {
                    ZFormLabel("开始日期", required = true)
                    ZField(
                        start.value,
                        { setStart(start, it) },
                        hint = "yyyy-MM-dd",
                    )
                }
                Box(Modifier.weight(1f)) {
                    ZFormLabel("结束日期", required = true)
                    ZField(
                        end.value,
                        { setEnd(end, it) },
                        hint = "yyyy-MM-dd",
                    )
                }
            }
            Spacer(Modifier.height(10.dp))
            ZKV("外出天数", "${Fmt.number(days, 1)} 天")
            ZFormLabel("外出事由", required = true)
            ZField(
                reason.value,
                { setReason(reason, it) },
                hint = "请填写外出工作内容",
                singleLine = false,
                minHeight = 88.dp,
            )
            Spacer(Modifier.height(14.dp))
            ZFormLabel("关联项目", required = false, tip = "可选，用于外勤成本归集")
            ProjectLinkField(projectId.value, projectLabel.value) {
                // A null selection clears both id and label to empty strings, so the two never
                // disagree.
                setProjectId(projectId, it?.id ?: "")
                setProjectLabel(projectLabel, it?.label ?: "")
            }
            Spacer(Modifier.height(14.dp))
            ZFormLabel("关联客户", required = false, tip = "可选，用于客户拜访记录")
            CustomerLinkField(customerLabel.value) {
                // The customer field shows only the label. The id kept here is still reset
                // together with it on a null selection.
                setCustomerId(customerId, it?.id ?: "")
                setCustomerLabel(customerLabel, it?.label ?: "")
            }
        }
        ZToastAuto(toast.value)
    }
}

/**
 * These setters only assign the value, with no trimming or validation. Whatever the field reports
 * is stored as typed.
 */
private fun setType(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setDestination(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setStart(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setEnd(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setReason(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setProjectId(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setProjectLabel(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setCustomerId(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setCustomerLabel(state: MutableState<String>, value: String) {
    state.value = value
}
