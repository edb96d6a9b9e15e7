/*
 * Lays out one business module's JSON records as a vertically scrolling column of cards inside a
 * Box, in list order. Each card's status, title and subtitle are read from the record through the
 * module's key settings, and tapping a card can open a detail route for that record.
 */
package com.rennonex.zhiguan.ui.biz

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.google.gson.JsonObject
import com.rennonex.zhiguan.ui.kit.ZCard

/**
 * 列表页刷新容器内的可滚动记录列表，每条记录一张卡片，有详情页时可点击进入。
 */
internal class BizListColumnContent(
    private val list: List<JsonObject>,
    private val module: BizModule,
    private val controller: NavHostController
) {
    @Composable
    fun BoxScope.Content() {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            list.forEach { item ->
                val id = item.joStr("id")
                // Falls back to the module's own title when the value picked through titleKeys is
                // blank.
                val title = item.joPick(module.titleKeys).ifBlank { module.title }
                // Blank fields are dropped before joining, so the values "A", "" and "B" give "A ·
                // B".
                val subtitle = module.subKeys.map { item.joStr(it) }.filter { it.isNotBlank() }.joinToString(" · ")
                // Empty when the module defines no statusKey.
                val status = module.statusKey?.let { item.joStr(it) }.orEmpty()
                // A click action exists only if the module has a detailPath and the record has a
                // non-blank id; otherwise ZCard receives null.
                val clickAction = if (module.detailPath != null && id.isNotBlank()) {
                    // Keyed on controller, module and id, so the lambda is rebuilt only when one
                    // of them changes.
                    remember(controller, module, id) {
                        {
                            // The route uses the module key rather than detailPath: key "order"
                            // with id "42" gives "biz_detail/order/42".
                            controller.navigate("biz_detail/${module.key}/$id")
                        }
                    }
                } else {
                    null
                }
                ZCard(padding = 14.dp, onClick = clickAction) {
                    BizListCardContent(status = status, title = title, subtitle = subtitle)
                }
                Spacer(Modifier.height(10.dp))
            }
            // Extra space below the last card's own 10dp gap.
            Spacer(Modifier.height(20.dp))
        }
    }
}
