/*
 * Renders a project's inspection items as a divided list, or a single hint line when the list is
 * empty. Tapping a row or its trailing text action sets the caller-owned recordItem state to that
 * item, so the caller decides what happens once it becomes non-null.
 */
package com.rennonex.zhiguan.ui.project

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rennonex.zhiguan.data.remote.InspectionItem
import com.rennonex.zhiguan.ui.kit.ZDivider
import com.rennonex.zhiguan.ui.kit.ZListRow
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZPurple

@Composable
private fun ColumnScope.InspectionItemList(
    items: List<InspectionItem>,
    recordItem: MutableState<InspectionItem?>,
) {
    // Returning here keeps the empty case to one hint line, with no rows or dividers.
    if (items.isEmpty()) {
        Text("该项目尚未配置检验项", color = ZMut, style = TSmall, modifier = Modifier.padding(vertical = 6.dp))
        return
    }
    items.forEachIndexed { index, item ->
        ZListRow(
            title = item.itemName ?: "检验项",
            subtitle = listOfNotNull(item.itemCode, item.method, item.standardRef).joinToString(" · "),
            trailing = {
                Text(
                    "填报",
                    color = ZPurple,
                    fontSize = 12.sp,
                    modifier = Modifier.clickable { recordItem.value = item }.padding(4.dp),
                )
            },
            onClick = { recordItem.value = item },
        )
        // Dividers go only between rows: with three items, indexes 0 and 1 get one and the last
        // does not.
        if (index < items.lastIndex) ZDivider()
    }
}
