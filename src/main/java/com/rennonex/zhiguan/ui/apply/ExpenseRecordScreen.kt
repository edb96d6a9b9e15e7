/*
 * Shows the signed-in employee's expense claims, with a status filter, pull-to-refresh, and a
 * detail sheet for the tapped claim. A LaunchedEffect keyed on the filter and a reload counter
 * fetches one page from Repos.Expense into a UiState, and the body renders loading, error, empty
 * or list from it. Tapping a card writes the record into a shared MutableState, which opens the
 * sheet; clearing it closes the sheet. The top-bar action and the rejected-claim button both
 * navigate to the "expense" form route.
 */
package com.rennonex.zhiguan.ui.apply

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.data.remote.ExpenseClaimRecord
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.kit.*
import com.rennonex.zhiguan.ui.theme.*

private fun expenseCategoryLabel(category: String?): String =
    when (category?.trim()?.lowercase()) {
        "travel", "transport" -> "差旅费"
        "meal" -> "餐饮费"
        "hotel" -> "住宿费"
        "office" -> "办公费"
        "entertainment" -> "招待费"
        "other" -> "其他费用"
        else -> category ?: "费用报销"
    }

/**
 * Status matching ignores case and surrounding spaces, so " Passed " maps to 已通过. Unknown non-null
 * values are shown as they are, and null falls back to 审批中.
 */
private fun expenseStatusLabel(status: String?): String =
    when (status?.trim()?.lowercase()) {
        "pending", "submitted", "approving" -> "审批中"
        "approved", "passed", "pass" -> "已通过"
        "rejected", "refused" -> "已驳回"
        "paid" -> "已打款"
        else -> status ?: "审批中"
    }

/**
 * Uses the same normalisation as the label. Any status that is not approved-like or rejected-like,
 * including null and "pending", gets Orange.
 */
private fun expenseStatusTone(status: String?): ZTone =
    when (status?.trim()?.lowercase()) {
        "approved", "passed", "pass", "paid" -> ZTone.Green
        "rejected", "refused" -> ZTone.Red
        else -> ZTone.Orange
    }

@Composable
fun ExpenseRecordScreen(nav: NavHostController) {
    // An empty string is the 全部 chip key and is passed straight to the repository as the status
    // filter.
    var status by remember { mutableStateOf("") }
    // A counter that exists only to restart the load effect. Retry and refresh increment it even
    // when the filter is unchanged.
    val reload = remember { mutableIntStateOf(0) }
    var ui by remember { mutableStateOf<UiState<List<ExpenseClaimRecord>>>(UiState.Loading) }
    // Shared with ExpenseRecordItems. A non-null value means the detail sheet is open for that
    // record.
    val detail = remember { mutableStateOf<ExpenseClaimRecord?>(null) }

    // Changing either key cancels the running load and starts a new one. Each run first resets the
    // UI to Loading.
    LaunchedEffect(status, reload.intValue) {
        ui = UiState.Loading
        try {
            // Only the items of the returned page are kept, so this screen shows a single page.
            val p = Repos.Expense.page(Repos.employeeId(), status)
            ui = UiState.Success(p.items)
        } catch (e: Exception) {
            ui = UiState.Failed(e.friendlyMessage("报销记录"))
        }
    }

    // Refreshing bumps reload, which reruns the effect above. The current ui is passed in,
    // presumably so the refresh indicator can follow the load.
    val refresh = rememberZRefresh(ui) { reload.intValue++ }
    ZPage {
        ZTopBar("报销记录", { nav.popBackStack() }, "我的报销单与状态", { ExpenseTopBarActions(nav) })
        Column(Modifier.fillMaxSize().padding(horizontal = 18.dp)) {
            Spacer(Modifier.height(12.dp))
            // Selecting a chip sets status, which triggers a reload with that filter. For example,
            // tapping 已驳回 loads with "rejected".
            ZChips(
                listOf(
                    Triple("", "全部", null),
                    Triple("pending", "审批中", null),
                    Triple("approved", "已通过", null),
                    Triple("rejected", "已驳回", null),
                ),
                status,
                { status = it },
            )
            Spacer(Modifier.height(10.dp))
            // Copying ui into a local val lets the is-checks smart-cast it to the matching UiState
            // subtype.
            when (val s = ui) {
                UiState.Loading ->
                    ZLoading("正在读取报销记录…")
                is UiState.Failed ->
                    ZError(s.message) { reload.intValue++ }
                is UiState.Empty ->
                    ZEmpty("暂无报销记录", "提交报销后可在这里跟踪状态")
                is UiState.Success ->
                    if (s.data.isEmpty()) {
                        // A successful load with no items shows the same empty message as
                        // UiState.Empty.
                        ZEmpty("暂无报销记录", "提交报销后可在这里跟踪状态")
                    } else {
                        // weight(1f) lets the list take the column height left below the chips.
                        ZRefreshBox(refresh, Modifier.weight(1f)) {
                            ExpenseRecordItems(s.data, detail)
                        }
                    }
            }
        }
    }

    // The sheet is composed after ZPage and is driven only by detail, so dismissing it just sets
    // detail back to null.
    val current = detail.value
    if (current != null) {
        ZSheet("报销详情", { detail.value = null }) {
            Column(
                Modifier
                    .heightIn(max = 520.dp)
                    .verticalScroll(rememberScrollState()),
            ) {
                ZKV("费用类别", expenseCategoryLabel(current.category), mono = true)
                ZKV("报销金额", Fmt.money(current.amount), mono = true)
                ZKV("当前状态", expenseStatusLabel(current.status), mono = true)
                ZKV("提交时间", Fmt.shortTime(current.createdAt), mono = true)
                ZKV("审批时间", Fmt.shortTime(current.approvedAt), mono = true)
                ZKV("审批人", current.approvedBy ?: "—")
                // Only whether a project or contract is linked is shown; the IDs themselves are
                // not displayed.
                ZKV("项目归集", if (current.projectId.isNullOrBlank()) "未关联项目" else "已关联项目")
                ZKV("合同归集", if (current.contractId.isNullOrBlank()) "未关联合同" else "已关联合同")
                // The warning appears only when both the project and the contract are blank.
                if (current.projectId.isNullOrBlank() && current.contractId.isNullOrBlank()) {
                    Spacer(Modifier.height(10.dp))
                    ZBanner("本单未关联项目/合同，费用不会计入项目成本；下次报销可在表单中选择关联对象。", ZTone.Orange)
                }
                if (!current.reason.isNullOrBlank()) {
                    Spacer(Modifier.height(10.dp))
                    Text("费用说明", style = TCap, color = ZMut)
                    Spacer(Modifier.height(4.dp))
                    Text(current.reason, style = TSmall, color = ZInk2, lineHeight = 18.sp)
                }
                Spacer(Modifier.height(16.dp))
                // This check lowercases but does not trim, and it matches only "rejected". A
                // "refused" record therefore shows the red tag but not this resubmit block.
                if (current.status?.lowercase() == "rejected") {
                    ZBanner("该报销单已被驳回，可在「报销」中修改后重新提交。", ZTone.Red)
                    Spacer(Modifier.height(10.dp))
                    // Closes the sheet first, then opens the blank expense form. The form is not
                    // pre-filled from this claim here.
                    ZPrimaryButton("重新提交") { detail.value = null; nav.navigate("expense") }
                }
                Spacer(Modifier.height(12.dp))
            }
        }
    }
}

/** 顶栏右侧「新建」：进入报销表单。 */
@Composable
private fun ExpenseTopBarActions(nav: NavHostController) {
    Text(
        "新建",
        color = ZPurple,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.clickable { nav.navigate("expense") }.padding(8.dp),
    )
}

/** 报销单列表：点一行把它放进 [detail]，打开详情。 */
@Composable
private fun ExpenseRecordItems(items: List<ExpenseClaimRecord>, detail: MutableState<ExpenseClaimRecord?>) {
    // Every record is composed at once inside a scrolling Column rather than a lazy list.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        items.forEach { r ->
            ZCard(padding = 16.dp, onClick = { detail.value = r }) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(expenseCategoryLabel(r.category), style = TBodyStrong, color = ZInk, modifier = Modifier.weight(1f))
                    ZTag(expenseStatusLabel(r.status), expenseStatusTone(r.status))
                }
                Spacer(Modifier.height(4.dp))
                // Amount and submit time are shown on one line, separated by a middle dot.
                Text("${Fmt.money(r.amount)} · ${Fmt.shortTime(r.createdAt)}", style = TSmall, color = ZMut)
            }
            Spacer(Modifier.height(10.dp))
        }
        // Extra space after the last card so it is not flush with the bottom edge when scrolled to
        // the end.
        Spacer(Modifier.height(20.dp))
    }
}
