/*
 * Shows per-customer revenue, cost and profit with a refresh action and a retry on failure. Each
 * change of the reload counter restarts the effect, which resets to Loading, builds an id-to-name
 * map from the customer list and then fetches the contribution records. A failed name lookup only
 * leaves the map empty, while a failed record fetch becomes a Failed state with a readable
 * message. Each card shows the customer name, an optional contract count, three money columns and
 * an optional last-activity time.
 */
package com.rennonex.zhiguan.ui.customer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController

import com.google.gson.JsonObject
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.data.remote.CustomerContributionRecord
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.kit.ZPage
import com.rennonex.zhiguan.ui.kit.ZTopBar
import com.rennonex.zhiguan.ui.kit.ZLoading
import com.rennonex.zhiguan.ui.kit.ZError
import com.rennonex.zhiguan.ui.kit.ZEmpty
import com.rennonex.zhiguan.ui.kit.ZRefreshBox
import com.rennonex.zhiguan.ui.kit.rememberZRefresh
import com.rennonex.zhiguan.ui.kit.friendlyMessage
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZInk2
import com.rennonex.zhiguan.ui.theme.TCap
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.TBodyStrong
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZTone
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.ui.unit.dp

/** 取第一个有值的字段。 */
private fun joStr(obj: JsonObject, vararg keys: String): String {
    // Keys are tried in order, and a key is skipped if it is missing, JSON null, has no string
    // form, or is blank. For example, {"id":null,"customerId":"7"} with keys id and customerId
    // gives "7", and "" comes back when no key has a value.
    for (k in keys) {
        val e = obj.get(k) ?: continue
        if (e.isJsonNull) continue
        val s = runCatching { e.asString }.getOrNull().orEmpty()
        if (s.isNotBlank()) return s
    }
    return ""
}

/**
 * 客户贡献：客户名靠 /api/zhiying/customers 反查，数据走 Repos.Interop.customerContributions。
 */
@Composable
fun CustomerContributionScreen(nav: NavHostController) {
    // Serves as the effect key, so both pull-to-refresh and the error retry bump it to force a
    // full reload.
    val reload = remember { mutableIntStateOf(0) }
    val state = remember { mutableStateOf<UiState<List<CustomerContributionRecord>>>(UiState.Loading) }
    val names = remember { mutableStateOf<Map<String, String>>(emptyMap()) }

    LaunchedEffect(reload.intValue) {
        state.value = UiState.Loading
        // The names are loaded before the records, so the map is ready when Success is shown. Rows
        // without an id are dropped, and for a duplicate id toMap keeps the last row.
        names.value = runCatching {
            // Only page 1 with size 200 is requested, so customers beyond that page get no entry
            // in the map.
            Repos.Biz.page("/api/zhiying/customers", mapOf("page" to "1", "size" to "200"))
                .items.mapNotNull { o ->
                    val id = joStr(o, "id", "customerId"); if (id.isBlank()) null else id to joStr(o, "name", "customerName")
                }.toMap()
        }.getOrDefault(emptyMap())
        // Only a record-fetch exception reaches the Failed branch, because name errors were
        // already absorbed above.
        state.value = try {
            UiState.Success(Repos.Interop.customerContributions())
        } catch (e: Exception) {
            UiState.Failed(e.friendlyMessage("客户贡献"))
        }
    }

    val refresh = rememberZRefresh(state.value) { reload.intValue += 1 }

    ZPage {
        ZTopBar("客户贡献", { nav.popBackStack() }, "客户收入、成本与利润")
        val s = state.value
        when (s) {
            is UiState.Loading -> ZLoading(message = "正在汇总客户贡献…")
            is UiState.Failed -> ZError(message = s.message) { reload.intValue += 1 }
            is UiState.Empty -> ZEmpty(title = "暂无客户贡献数据", hint = "合同签订、项目成本归集后自动生成")
            is UiState.Success -> ZRefreshBox(refresh, Modifier.weight(1f)) {
                CustomerContributionBoxContent(s.data, names)(this)
            }
        }
    }
}

/** 小号金额：标签在上，金额在下。 */
@Composable
private fun MiniMoney(label: String, value: Double?, modifier: Modifier = Modifier) {
    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(text = label, style = TCap, color = ZMut)
        Text(text = Fmt.money(value), style = TSmall, color = ZInk2)
    }
}

/** 单个客户的贡献卡片：客户名与合同数，收入 / 成本 / 利润，最近往来时间。 */
@Composable
internal fun CustomerContributionCardContent(r: CustomerContributionRecord, customerName: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(customerName, style = TBodyStrong, color = ZInk, modifier = Modifier.weight(1f))
        // The tag appears only when the record carries a contract count.
        r.contractCount?.let { ZTag("$it 份合同", ZTone.Purple) }
    }
    Spacer(Modifier.height(10.dp))
    Row(verticalAlignment = Alignment.Top) {
        // With equal weights, the three amounts split the row width into thirds.
        MiniMoney("收入", r.totalRevenue, Modifier.weight(1f))
        MiniMoney("成本", r.totalCost, Modifier.weight(1f))
        MiniMoney("利润", r.totalProfit, Modifier.weight(1f))
    }
    // The spacer sits inside let, so no gap is left when there is no timestamp.
    r.lastActivityAt?.let {
        Spacer(Modifier.height(8.dp))
        Text(text = "最近往来 ${Fmt.shortTime(it)}", style = TCap, color = ZMut)
    }
}
