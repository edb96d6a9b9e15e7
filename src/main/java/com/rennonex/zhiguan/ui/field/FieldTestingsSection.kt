/*
 * Lists at most three testing tasks from FieldData as rows, or a muted hint when the list is
 * empty. Tapping a row opens the testing_entry route with that task's id appended.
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
internal fun ColumnScope.FieldTestingsSection(
    data: FieldData,
    nav: NavHostController,
) {
    if (data.testings.isEmpty()) {
        Text(
            "\u5f53\u524d\u6ca1\u6709\u5f85\u5f55\u5165\u7684\u68c0\u6d4b\u4efb\u52a1",
            style = TSmall,
            color = ZMut,
            modifier = Modifier.padding(vertical = 6.dp),
        )
    } else {
        data.testings.take(3).forEachIndexed { i, task ->
            ZListRow(
                title = task.testItem ?: "\u68c0\u6d4b\u4efb\u52a1",
                subtitle = listOfNotNull(task.sampleNo, task.testStandard, task.dueDate?.take(10))
                    .joinToString(" \u00b7 "),
                trailing = { FieldTestingTagContent(task) },
                onClick = { nav.navigate("testing_entry/${task.id}") },
            )
            // This uses the same rule as the inspections list: min(2, size - 1) keeps a divider
            // off the last shown row, whether that is row 2 or an earlier one.
            if (i < minOf(2, data.testings.size - 1)) ZDivider()
        }
    }
}
