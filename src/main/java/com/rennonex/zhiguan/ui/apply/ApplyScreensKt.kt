package com.rennonex.zhiguan.ui.apply

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.ui.common.CustomerLinkField
import com.rennonex.zhiguan.ui.common.ProjectLinkField
import com.rennonex.zhiguan.ui.kit.ZField
import com.rennonex.zhiguan.ui.kit.ZFormLabel
import com.rennonex.zhiguan.ui.kit.ZKV
import com.rennonex.zhiguan.ui.kit.ZToastAuto
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun TripScreen(nav: NavHostController) {
    var destination by remember { mutableStateOf("") }
    var purpose by remember { mutableStateOf("") }
    var start by remember { mutableStateOf(Fmt.todayDate()) }
    var end by remember { mutableStateOf(Fmt.todayDate()) }
    var cost by remember { mutableStateOf("") }
    var projectId by remember { mutableStateOf("") }
    var projectLabel by remember { mutableStateOf("") }
    var customerId by remember { mutableStateOf("") }
    var customerLabel by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    var submitting by remember { mutableStateOf(false) }
    var toast by remember { mutableStateOf("") }
    // Derived on every recomposition from the raw date text, so the submitted day count always
    // matches the one shown in the form.
    val tripDays = Fmt.daysBetweenInclusive(start, end)
    Box(modifier = Modifier.fillMaxSize()) {
        // Submission needs only a destination and a purpose, while submitting blocks a second tap
        // until the request returns.
        FormPage(title = "出差申请", hint = "起止日期格式 yyyy-MM-dd", onBack = {
            nav.popBackStack()
        }, submit = "提交出差", submitEnabled = destination.isNotBlank() && purpose.isNotBlank() && !submitting, submitting = submitting, onSubmit = {
            submitting = true
            scope.launch {
                // A blank cost is sent as null, and so is text that does not parse as a number, so
                // a malformed amount is dropped rather than rejected.
                when (val r = ApplyRepo.submitTrip(destination, tripDays.toDouble(), purpose, start, end, cost.takeIf { it.isNotBlank() }?.toDoubleOrNull())) {
                    is R.Success -> {
                        // Linking needs the new record's id in r.data, so it can only run after
                        // the trip is created, and it is skipped when neither a project nor a
                        // customer was chosen.
                        if (projectId.isNotBlank() || customerId.isNotBlank()) ApplyRepo.linkBusinessRelations("trip_request", r.data, projectId, customerId)
                        toast = "出差申请已提交审批"
                        // The pause keeps the success toast on screen briefly before leaving.
                        delay(600); nav.popBackStack()
                    }
                    is R.Error -> toast = r.message
                }
                // Reset after either branch, so the button is enabled again after an error.
                submitting = false
            }
        }) {
            ZFormLabel("出差目的地", required = true)
            ZField(destination, { destination = it }, placeholder = "如 杭州市")
            Spacer(Modifier.height(14.dp))
            ZFormLabel("出差事由", required = true)
            ZField(purpose, { purpose = it }, placeholder = "请填写出差目的与工作内容")
            Spacer(Modifier.height(14.dp))
            ZFormLabel("关联项目", hint = "可选，用于差旅成本归集")
            ProjectLinkField(projectId, projectLabel) { opt ->
                projectId = opt?.id.orEmpty()
                projectLabel = opt?.label.orEmpty()
            }
            Spacer(Modifier.height(14.dp))
            ZFormLabel("关联客户", hint = "可选，用于客户拜访记录")
            CustomerLinkField(customerLabel) { opt ->
                customerId = opt?.id.orEmpty()
                customerLabel = opt?.label.orEmpty()
            }
            Spacer(Modifier.height(14.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                Box(modifier = Modifier.weight(1f)) {
                    ZFormLabel("开始日期", required = true)
                    ZField(start, { start = it }, placeholder = "yyyy-MM-dd")
                }
                Box(modifier = Modifier.weight(1f)) {
                    ZFormLabel("结束日期", required = true)
                    ZField(end, { end = it }, placeholder = "yyyy-MM-dd")
                }
            }
            Spacer(Modifier.height(10.dp))
            ZKV("出差天数", "${Fmt.number(tripDays.toDouble(), 1)} 天")
            ZFormLabel("预估费用（元）")
            ZField(cost, { cost = it }, placeholder = "如 1200", keyboard = KeyboardType.Decimal)
        }
        ZToastAuto(text = toast)
    }
}
