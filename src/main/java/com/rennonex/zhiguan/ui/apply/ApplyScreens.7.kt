package com.rennonex.zhiguan.ui.apply

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.ui.common.ContractLinkField
import com.rennonex.zhiguan.ui.common.LinkOption
import com.rennonex.zhiguan.ui.common.PhotoUploader
import com.rennonex.zhiguan.ui.common.ProjectLinkField
import com.rennonex.zhiguan.ui.kit.ZChips
import com.rennonex.zhiguan.ui.kit.ZField
import com.rennonex.zhiguan.ui.kit.ZFormLabel
import com.rennonex.zhiguan.ui.kit.ZToastAuto
import kotlinx.coroutines.launch

@Composable
fun ExpenseScreen(nav: NavHostController) {
    var category by remember { mutableStateOf("travel") }
    var amount by remember { mutableStateOf("") }
    var reason by remember { mutableStateOf("") }
    var linkedProjectId by remember { mutableStateOf("") }
    var linkedProjectTitle by remember { mutableStateOf("") }
    var linkedContractId by remember { mutableStateOf("") }
    var linkedContractTitle by remember { mutableStateOf("") }
    var photos by remember { mutableStateOf(listOf<String>()) }
    val scope = rememberCoroutineScope()
    var submitting by remember { mutableStateOf(false) }
    var toast by remember { mutableStateOf("") }
    val back = remember(nav) { { nav.popBackStack(); Unit } }
    // Text that fails to parse counts as zero and disables submit: "380.00" gives 380.0, while ""
    // or "38,0" gives 0.0.
    val value = amount.toDoubleOrNull() ?: 0.0
    val ok = value > 0 && reason.isNotBlank() && photos.isNotEmpty() && !submitting
    val canSubmit = ok
    val isSubmitting = submitting
    // The lambda is remembered once per scope and nav, but it reads the delegated state at call
    // time, so it always sees the current field values.
    val submit = remember(scope, nav) {
        {
            // Setting submitting before launching makes a second tap during the request a no-op.
            if (!submitting && amount.toDoubleOrNull()?.let { it > 0 } == true && reason.isNotBlank()) {
                submitting = true
                scope.launch {
                    // Blank link ids are sent as null rather than as empty strings.
                    val result = ApplyRepository.submit(
                        EndpointPath.apply("expense"),
                        mapOf(
                            "amount" to (amount.toDoubleOrNull() ?: 0.0),
                            "category" to category,
                            "description" to reason,
                            "projectId" to linkedProjectId.takeIf { it.isNotBlank() },
                            "contractId" to linkedContractId.takeIf { it.isNotBlank() },
                            "attachments" to photos,
                        ),
                    )
                    // This is cleared before the result is handled, so a failed request re-enables
                    // the button.
                    submitting = false
                    // On success the screen closes. On failure a toast shows the exception
                    // message, or a fixed fallback when it has none.
                    result.onSuccess { nav.popBackStack() }.onFailure { toast = it.message ?: "提交失败" }
                }
            }
        }
    }
    Box(Modifier.fillMaxSize()) {
        FormPage(
            title = "报销申请",
            onBack = back,
            submitText = "提交报销",
            canSubmit = canSubmit,
            submitting = isSubmitting,
            onSubmit = submit,
        ) {
            ZFormLabel(text = "费用类别", required = true)
            val selectCategory = remember { { value: String -> category = value; Unit } }
            ZChips(options = EXPENSE_TYPES, selected = category, onSelect = selectCategory)
            Spacer(Modifier.height(14.dp))
            ZFormLabel("报销金额（元）", required = true)
            val updateAmount = remember { { value: String -> amount = value; Unit } }
            ZField(amount, updateAmount, "如 380.00", keyboardType = KeyboardType.Decimal)
            Spacer(Modifier.height(14.dp))
            ZFormLabel("费用说明", required = true)
            val updateReason = remember { { value: String -> reason = value; Unit } }
            ZField(reason, updateReason, "请填写费用用途与发生时间", singleLine = false, minHeight = 88)
            Spacer(Modifier.height(14.dp))
            ZFormLabel("关联项目", hint = "可选，用于项目成本归集")
            val selectExpenseProject = remember {
                { option: LinkOption? ->
                    linkedProjectId = option?.id.orEmpty()
                    // A null option clears both the id and the title, which turns the link off in
                    // the request.
                    linkedProjectTitle = option?.label.orEmpty()
                    Unit
                }
            }
            ProjectLinkField(linkedProjectId, linkedProjectTitle, selectExpenseProject)
            Spacer(Modifier.height(14.dp))
            ZFormLabel("关联合同", hint = "可选，用于合同毛利核算")
            val selectExpenseContract = remember {
                { option: LinkOption? ->
                    linkedContractId = option?.id.orEmpty()
                    linkedContractTitle = option?.label.orEmpty()
                    Unit
                }
            }
            // Only the title is passed to the field; the id stays in this screen's state for the
            // request.
            ContractLinkField(linkedContractTitle, selectExpenseContract)
            Spacer(Modifier.height(14.dp))
            ZFormLabel("上传凭证", required = true, hint = "发票、收据或支付记录，支持图片/PDF/Word")
            val updatePhotos = remember { { value: List<String> -> photos = value; Unit } }
            val showToast = remember { { value: String -> toast = value; Unit } }
            PhotoUploader(photos, updatePhotos, onToast = showToast)
        }
        // The toast is drawn after the form inside the Box, so it sits on top of it.
        ZToastAuto(toast)
    }
}
