/*
 * Draws one inspection item's heading: its name, with a fixed label when the name is null, above a
 * muted line of code, method and standard reference.
 */
package com.rennonex.zhiguan.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rennonex.zhiguan.data.remote.InspectionItem
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.TBodyStrong
import com.rennonex.zhiguan.ui.theme.TSmall

@Composable
private fun ColumnScope.RecordSheetItemBody(item: InspectionItem) {
    Text(item.itemName ?: "检验项", color = ZInk, style = TBodyStrong)
    Spacer(Modifier.height(4.dp))
    // listOfNotNull drops null parts, so code A1 and method B with no standard gives "A1 · B". If
    // all three are null, the line is empty.
    Text(listOfNotNull(item.itemCode, item.method, item.standardRef).joinToString(" · "), color = ZMut, style = TSmall)
}
