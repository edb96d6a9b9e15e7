/*
 * Lists the applications the user started and shows one of them in a detail sheet. The list comes
 * from rememberRemote keyed on reload, is grouped by status, and the filter picks one group or
 * "all". The detail sheet depends on detailId: a non-null id starts the LaunchedEffect that fills
 * detailUi, detailReload retries the same id, and closing the sheet clears both. The helpers below
 * build card text, type names and form rows, and syncFormState supplies the field labels and the
 * project/customer ID→name map that applyFormPairs uses.
 */
package com.rennonex.zhiguan.ui.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.google.gson.JsonObject
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.data.remote.ApprovalCenterItem
import com.rennonex.zhiguan.data.remote.MyApplicationDetail
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.kit.ZEmpty
import com.rennonex.zhiguan.ui.kit.ZError
import com.rennonex.zhiguan.ui.kit.ZLoading
import com.rennonex.zhiguan.ui.kit.ZPage
import com.rennonex.zhiguan.ui.kit.ZSheet
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZTone
import com.rennonex.zhiguan.ui.kit.ZTopBar
import com.rennonex.zhiguan.ui.kit.rememberRemote
import com.rennonex.zhiguan.ui.theme.TBodyStrong
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut

/** 我的申请：本人发起的流程，按状态筛选，点开看表单与审批记录。 */
@Composable
fun MyApplicationsScreen(nav: NavHostController) {
    // Raising this key makes rememberRemote fetch again, which is how the error view's retry
    // works.
    var reload by remember { mutableIntStateOf(0) }
    // Only this one call's items are shown, and no further page is requested here.
    val ui by rememberRemote(reload) { Repos.Todo.approvals("mine", 1, 50).items }
    // Either the sentinel "all" or a raw status string used as a key into groups.
    val filter = remember { mutableStateOf("all") }
    // Null means the sheet is closed; an id opens it and keys the detail load.
    val detailId = remember { mutableStateOf<String?>(null) }
    // Raising this reruns the detail load for the same id.
    val detailReload = remember { mutableIntStateOf(0) }
    // Stays null until a detail has been requested, so it is separate from Loading.
    val detailUi = remember { mutableStateOf<UiState<MyApplicationDetail>?>(null) }
    // Keyed on both values, so a new id or a retry cancels the running load and starts again.
    LaunchedEffect(detailId.value, detailReload.intValue) {
        // After close the id is null and the effect returns without touching detailUi, which
        // onClose already cleared.
        val id = detailId.value ?: return@LaunchedEffect
        // Loading is set before the request so a detail from an earlier id is not left showing.
        detailUi.value = UiState.Loading
        detailUi.value = try {
            UiState.Success(Repos.Todo.applicationDetail(id))
        } catch (e: Exception) {
            UiState.Failed(e.displayMessage())
        }
    }

    ZPage {
        ZTopBar("我的申请", onBack = { nav.popBackStack() })
        when (val s = ui) {
            is UiState.Loading -> ZLoading("正在读取申请…")
            is UiState.Failed -> ZError(s.message) { reload++ }
            is UiState.Empty -> ZEmpty("暂无申请", s.hint)
            is UiState.Success -> {
                // A null status becomes the key "", so statuses [approved, null, approved] give
                // {"approved" to 2 items, "" to 1 item}.
                val groups = s.data.groupBy { it.status.orEmpty() }
                // A filter key that no group has shows an empty list instead of failing.
                val shown = if (filter.value == "all") s.data else groups[filter.value].orEmpty()
                // Takes the height left below the top bar, so the list scrolls inside it.
                Box(Modifier.weight(1f)) {
                    with(MyApplicationsBoxContent(s, groups, filter, shown, detailId)) { Content() }
                }
            }
        }
    }
    // The sheet is drawn outside ZPage, over the page.
    if (detailId.value != null) {
        // Both values are cleared so the next application does not briefly show this one's detail.
        ZSheet("申请详情", onClose = { detailId.value = null; detailUi.value = null }) {
            MyApplicationsSheetContent(detailUi, detailReload)
        }
    }
}

/** 申请卡片：类型 + 状态标签，当前节点与发起时间。 */
@Composable
internal fun ColumnScope.ApprovalCardContent(item: ApprovalCenterItem) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Takes the first name that is present, in the order workflow name, mapped business type,
        // raw business type, code.
        Text(applyTypeName(item.workflowName, item.businessType, item.workflowCode),
            style = TBodyStrong, color = ZInk, modifier = Modifier.weight(1f))
        Spacer(Modifier.width(8.dp))
        // The tag text and its tone both come from the same formatted status label.
        ZTag(Fmt.approvalStatusLabel(item.status), statusTone(item.status))
    }
    Spacer(Modifier.height(6.dp))
    // Blank parts are dropped before joining, so a blank node name leaves only the time, with no
    // stray " · ".
    Text(
        listOf(Fmt.workflowNodeLabel(item.nodeName), Fmt.shortTime(item.createdAt))
            .filter { it.isNotBlank() }.joinToString(" · "),
        style = TSmall, color = ZMut,
    )
}

/**
 * The tone is chosen from the displayed label, not the raw status; any other label, pending ones
 * included, is orange.
 */
private fun statusTone(status: String?): ZTone = when (Fmt.approvalStatusLabel(status)) {
    "已通过" -> ZTone.Green
    "已驳回" -> ZTone.Red
    "已撤销" -> ZTone.Gray
    else -> ZTone.Orange
}

/** 申请类型名：优先流程名，其次业务类型，最后流程编码。 */
internal fun applyTypeName(workflowName: String?, businessType: String?, workflowCode: String?): String =
    workflowName?.takeIf { it.isNotBlank() }
        ?: APPLY_TYPE_NAMES[businessType]
        ?: businessType?.takeIf { it.isNotBlank() }
        ?: workflowCode?.takeIf { it.isNotBlank() }
        ?: "申请"

/**
 * Checked only after a blank workflowName, so workflowName "" with businessType "leave" gives
 * "请假申请".
 */
private val APPLY_TYPE_NAMES = mapOf(
    "leave" to "请假申请", "overtime" to "加班申请", "punch_fix" to "补卡申请",
    "trip" to "出差申请", "out_trip" to "外出申请", "expense" to "报销申请",
)

/** 表单字段的中文名；未列出的字段按原键名展示。 */
private val APPLY_FIELD_NAMES = mapOf(
    "leaveType" to "请假类型", "leave_type" to "请假类型", "days" to "天数", "hours" to "时长（小时）",
    "comp_hours" to "调休时长（小时）", "startDate" to "开始日期", "start_date" to "开始日期",
    "endDate" to "结束日期", "end_date" to "结束日期", "date" to "日期", "time" to "时间", "type" to "类型",
    "reason" to "事由", "purpose" to "出差事由", "destination" to "目的地", "amount" to "金额",
    "projectId" to "关联项目", "project_id" to "关联项目", "customerId" to "关联客户",
)

/**
 * 申请表单的键值行：键换成 [formNames] 里的中文名，取值若是已知项目 / 客户 ID 则换成其名称；
 * 空值不显示，对象 / 数组按紧凑 JSON 文本展示。
 */
internal fun applyFormPairs(
    variables: JsonObject?,
    formNames: Map<String, String>,
    formValues: Map<String, String>,
): List<Pair<String, String>> =
    Repos.Todo.formPairs(variables)
        .filter { (_, v) -> v.isNotBlank() && v != "—" }
        .map { (k, v) -> (formNames[k] ?: k) to (formValues[v] ?: v) }

/** 填充表单字段中文名，并读取项目 / 客户的 ID→名称 对照。 */
internal suspend fun syncFormState(
    setFormNames: (Map<String, String>) -> Unit,
    setFormValues: (Map<String, String>) -> Unit,
) {
    // The labels are fixed and are set before the option load starts.
    setFormNames(APPLY_FIELD_NAMES)
    // Plain local states that act as out-parameters for loadMyApplicationsOptions; they live only
    // for this call.
    val projects = mutableStateOf(emptyMap<String, String>())
    val customers = mutableStateOf(emptyMap<String, String>())
    loadMyApplicationsOptions(projects, customers)
    // Map plus lets the right side win, so an ID present in both maps gets the customer name.
    setFormValues(projects.value + customers.value)
}
