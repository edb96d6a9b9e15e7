/*
 * Lists at most three inspection tasks from FieldData as rows with a status tag, or a muted hint
 * when there are none. Every row opens the projects route, not a screen for that task.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.ui.kit.ZDivider
import com.rennonex.zhiguan.ui.kit.ZListRow
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZMut

@Composable
internal fun ColumnScope.FieldInspectionsSection(
    data: FieldData,
    nav: NavHostController,
) {
    if (data.inspections.isEmpty()) {
        Text(
            "\u5f53\u524d\u6ca1\u6709\u8fdb\u884c\u4e2d\u7684\u68c0\u9a8c\u4efb\u52a1",
            style = TSmall,
            color = ZMut,
            modifier = Modifier.padding(vertical = 6.dp),
        )
    } else {
        data.inspections.take(3).forEachIndexed { i, task ->
            ZListRow(
                title = task.taskName ?: task.itemName ?: "\u68c0\u9a8c\u4efb\u52a1",
                subtitle = listOfNotNull(task.taskNo, task.itemName, task.dueDate?.take(10))
                    .joinToString(" \u00b7 "),
                trailing = { FieldInspectionTagContent(task) },
                onClick = { nav.navigate("projects") },
            )
            // Dividers go only between shown rows. With five tasks, rows 0 and 1 get one; with two
            // tasks, only row 0; with one task, none.
            if (i < minOf(2, data.inspections.size - 1)) ZDivider()
        }
    }
}
