/*
 * Renders a scrollable list of the user's applications under a row of status filter chips. The
 * class gets its data ready-made: the load state, the items grouped by status key, the current
 * filter, the filtered list to show, and a holder for the selected detail id. Picking a chip
 * writes its key into filter. Tapping a card writes an id into detailId. The caller reacts to
 * both.
 */
package com.rennonex.zhiguan.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.data.remote.ApprovalCenterItem
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZChips
import com.rennonex.zhiguan.ui.kit.ZEmpty

internal class MyApplicationsBoxContent(
    private val state: UiState<List<ApprovalCenterItem>>,
    private val groups: Map<String, List<ApprovalCenterItem>>,
    private val filter: MutableState<String>,
    private val shown: List<ApprovalCenterItem>,
    private val detailId: MutableState<String?>,
) {
    @Composable
    fun BoxScope.Content() {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Spacer(Modifier.height(10.dp))
            // The cast requires state to be Success. Any other state throws ClassCastException, so
            // Content must only be called after loading succeeds.
            val ok = state as UiState.Success<List<ApprovalCenterItem>>
            // Each Triple is key, label and count. "all" counts every loaded item, while the other
            // counts read groups, so a missing key gives 0. For example, groups holding only three
            // pending items yields counts 3, 3, 0, 0, 0.
            val options = listOf(
                Triple("all", "全部", ok.data.size),
                Triple("pending", "待审批", groups.getOrDefault("pending", emptyList()).size),
                Triple("running", "进行中", groups.getOrDefault("running", emptyList()).size),
                Triple("approved", "已通过", groups.getOrDefault("approved", emptyList()).size),
                Triple("rejected", "已驳回", groups.getOrDefault("rejected", emptyList()).size),
            )
            // Selecting a chip only updates filter. shown was passed in, so the list here does not
            // change until the caller rebuilds it.
            ZChips(options, filter.value, { f: String -> filter.value = f })
            Column(
                modifier = Modifier.padding(horizontal = 18.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Spacer(Modifier.height(12.dp))
                // The empty notice reflects shown, not the whole data set, so it can appear while
                // other chips have nonzero counts.
                if (shown.isEmpty()) {
                    ZEmpty(title = "暂无相关申请", hint = "当前筛选条件下没有记录")
                }
                for (item in shown) {
                    ZCard(
                        padding = 14.dp,
                        onClick = { detailId.value = item.instanceId ?: item.id },
                    ) {
                        ApprovalCardContent(item)
                    }
                    Spacer(Modifier.height(10.dp))
                }
                Spacer(Modifier.height(20.dp))
            }
        }
    }
}
