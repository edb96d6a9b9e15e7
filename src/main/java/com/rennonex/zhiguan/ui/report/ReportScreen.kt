/*
 * Shows a read-only dashboard that loads inspection summary stats and quality-control records
 * together, then lays them out as a stat strip, a contract-and-tasks card and a record list. A
 * reload counter is passed to rememberRemote, and both the error retry and pull-to-refresh
 * increment it to ask for fresh data. The two results travel as one pair inside a single UiState,
 * so the screen is either loading, failed, empty or showing both. Missing numeric fields fall back
 * to zero wherever they are displayed.
 */
package com.rennonex.zhiguan.ui.report

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZDivider
import com.rennonex.zhiguan.ui.kit.ZEmpty
import com.rennonex.zhiguan.ui.kit.ZError
import com.rennonex.zhiguan.ui.kit.ZKV
import com.rennonex.zhiguan.ui.kit.ZListRow
import com.rennonex.zhiguan.ui.kit.ZLoading
import com.rennonex.zhiguan.ui.kit.ZPage
import com.rennonex.zhiguan.ui.kit.ZRefreshBox
import com.rennonex.zhiguan.ui.kit.ZSection
import com.rennonex.zhiguan.ui.kit.ZStatStrip
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZTone
import com.rennonex.zhiguan.ui.kit.ZTopBar
import com.rennonex.zhiguan.ui.kit.rememberRemote
import com.rennonex.zhiguan.ui.kit.rememberZRefresh
import com.rennonex.zhiguan.ui.theme.TH3
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZDanger
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZPurple
import com.rennonex.zhiguan.ui.theme.ZSuccess

@Composable
fun ReportScreen(nav: NavHostController) {
    // Serves only as a reload trigger; its value is never displayed.
    var reload by remember { mutableIntStateOf(0) }
    // Both requests run one after the other in one block and return a Pair, so a single UiState
    // covers them; only the items list of the quality response is kept.
    val ui by rememberRemote(reload) {
        val stats = Repos.Inspection.dashboard()
        val quality = Repos.Testing.qualityControls().items
        stats to quality
    }
    // Uses the same increment as the error retry, so refreshing and retrying go through the same
    // reload path.
    val refreshState = rememberZRefresh(ui, reload = { reload++ })
    ZPage {
        ZTopBar(title = "数据看板", onBack = { nav.popBackStack() })
        // Binding the delegated property to a local val is what allows the smart casts in the
        // branches below.
        when (val s = ui) {
            is UiState.Loading -> ZLoading("正在汇总看板…")
            is UiState.Failed -> ZError(s.message) { reload++ }
            is UiState.Empty -> ZEmpty("暂无看板数据", "")
            is UiState.Success -> {
                // The first element is the dashboard stats and the second is the quality item
                // list.
                val (dashboard, quality) = s.data
                // weight(1f) makes the refresh box take the height left below the top bar.
                ZRefreshBox(refresh = refreshState, modifier = Modifier.weight(1f)) {
                Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 18.dp)) {
                    Spacer(Modifier.height(12.dp))
                    // Each Triple holds the value text, its label and its colour; a null count
                    // shows as "0".
                    ZStatStrip(listOf(
                        Triple("${dashboard.projectTotal ?: 0}", "项目总数", ZInk),
                        Triple("${dashboard.projectInProgress ?: 0}", "进行中", ZPurple),
                        Triple("${dashboard.projectCompleted ?: 0}", "已完成", ZSuccess)
                    ))
                    Spacer(Modifier.height(12.dp))
                    ZCard(padding = 16.dp) {
                        Text("合同与待办", style = TH3, color = ZInk)
                        Spacer(Modifier.height(8.dp))
                        ZKV("合同总额", Fmt.money(dashboard.contractAmountTotal))
                        ZKV("待处理事项", "${dashboard.pendingActions ?: 0}")
                        ZKV("检验任务总数", "${dashboard.task?.total ?: 0}")
                        ZKV("检验任务完成", "${dashboard.task?.completed ?: 0}")
                        ZKV("NCR 总数", "${dashboard.ncr?.total ?: 0}")
                        // Highlighted only when the count is above zero, so open = 2 shows in the
                        // danger colour, while 0 or null shows in ink.
                        ZKV("NCR 未关闭", "${dashboard.ncr?.open ?: 0}", if ((dashboard.ncr?.open ?: 0) > 0) ZDanger else ZInk)
                        ZKV("NCR 超期", "${dashboard.ncr?.overdue ?: 0}", if ((dashboard.ncr?.overdue ?: 0) > 0) ZDanger else ZInk)
                    }
                    Spacer(Modifier.height(12.dp))
                    // The header count comes from the list size, so it reads 0 when the list is
                    // empty.
                    ZSection("质控记录", "共 ${quality.size} 条")
                    ZCard(padding = 14.dp) {
                        if (quality.isEmpty()) {
                            Text("暂无质控记录", style = TSmall, color = ZMut, modifier = Modifier.padding(vertical = 6.dp))
                        } else {
                            // The subtitle joins only the non-null parts: qcType "A", actual 1.2
                            // and no expected value give "A · 实测 1.2" plus the time if present.
                            // Only the results "pass" and "qualified" get a green tag; any other
                            // value, including null, is red.
                            quality.forEachIndexed { idx, item ->
                                ZListRow(
                                    title = item.testItem ?: "质控",
                                    subtitle = listOfNotNull(item.qcType, item.actualValue?.let { "实测 $it" }, item.expectedValue?.let { "标准 $it" }, Fmt.shortTime(item.recordedAt)).joinToString(" · "),
                                    trailing = { ZTag(Fmt.judgementLabel(item.result), if (item.result == "pass" || item.result == "qualified") ZTone.Green else ZTone.Red) }
                                )
                                // The divider goes between rows only, never after the last row.
                                if (idx < quality.lastIndex) ZDivider()
                            }
                        }
                    }
                    Spacer(Modifier.height(12.dp))
                    ZSection("培训与绩效")
                    ZCard(padding = 16.dp) {
                        // Fixed explanatory text; nothing is loaded for this section.
                        ZEmpty("当前服务未提供培训与绩效只读接口，沿用已联调通过的统计口径")
                    }
                    Spacer(Modifier.height(24.dp))
                }
                }
            }
        }
    }
}
