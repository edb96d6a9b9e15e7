/*
 * Renders a scrollable customer contribution panel from a fixed list of records and a shared map
 * of customer names keyed by id. An empty list shows only an empty-state message. Otherwise a
 * summary strip of summed revenue, cost and profit comes first, then one card per record in list
 * order. Reading the name map's value during composition ties the shown names to that state.
 */
package com.rennonex.zhiguan.ui.customer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.unit.dp
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.CustomerContributionRecord
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZEmpty
import com.rennonex.zhiguan.ui.kit.ZStatStrip
import com.rennonex.zhiguan.ui.theme.ZDanger
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZPurple
import com.rennonex.zhiguan.ui.theme.ZSuccess

/**
 * Holds the records and the name state; calling the instance lays out the panel.
 */
internal class CustomerContributionBoxContent(
    private val list: List<CustomerContributionRecord>,
    private val names: MutableState<Map<String, String>>
) {
    @Composable
    operator fun invoke(boxScope: BoxScope) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 18.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // This top gap comes before both the empty state and the summary.
            Spacer(Modifier.height(12.dp))
            if (list.isEmpty()) {
                ZEmpty(title = "暂无客户贡献数据", hint = "合同签订、项目成本归集后自动生成")
            } else {
                // A null total counts as 0.0, so revenues 100.0, null and 50.0 sum to 150.0.
                val tRev = list.sumOf { it.totalRevenue ?: 0.0 }
                val tCost = list.sumOf { it.totalCost ?: 0.0 }
                val tProfit = list.sumOf { it.totalProfit ?: 0.0 }
                // Total profit below zero uses the danger color; zero or above uses the success
                // color.
                ZStatStrip(
                    listOf(
                        Triple(Fmt.moneyShort(tRev), "累计收入", ZPurple),
                        Triple(Fmt.moneyShort(tCost), "累计成本", ZMut),
                        Triple(
                            Fmt.moneyShort(tProfit), "累计利润",
                            if (tProfit < 0) ZDanger else ZSuccess
                        )
                    )
                )
                Spacer(Modifier.height(12.dp))
                // A non-blank mapped name wins; a blank or missing entry falls back to the raw id,
                // so id "c1" mapped to "" shows "c1"; a null id shows the unknown-customer label.
                list.forEach { r ->
                    val customerName =
                        r.customerId?.let { names.value[it]?.takeUnless(String::isBlank) }
                            ?: r.customerId ?: "未知客户"
                    ZCard(padding = 14.dp) { CustomerContributionCardContent(r = r, customerName = customerName) }
                    Spacer(Modifier.height(10.dp))
                }
            }
            // The bottom gap follows the last card or the empty state.
            Spacer(Modifier.height(20.dp))
        }
    }
}
