/*
 * Lists at most six department performance records in the caller's column, each with headcount,
 * payment total and an average-score tag.
 */
package com.rennonex.zhiguan.ui.performance

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.DepartmentPerformanceRecord
import com.rennonex.zhiguan.ui.kit.ZDivider
import com.rennonex.zhiguan.ui.kit.ZListRow
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZTone

@Composable
internal fun ColumnScope.DepartmentListCard(dept: MutableState<List<DepartmentPerformanceRecord>>) {
    // Departments beyond the sixth are dropped, and an empty list draws nothing.
    val depts = dept.value.take(6)
    depts.forEachIndexed { i, item ->
        ZListRow(
            item.departmentId ?: "部门",
            listOfNotNull(
                item.employeeCount?.let { "$it 人" },
                item.totalPayment?.let { "回款 ${Fmt.money(it)}" },
            ).joinToString(" · ").ifBlank { "—" },
            trailing = { ZTag(score(item.avgPerformance), ZTone.Blue) },
        )
        // minOf(size, 6) - 1 is the last shown index, so ten departments get dividers after rows 0
        // to 4 only and none under the sixth.
        if (i < minOf(dept.value.size, 6) - 1) ZDivider()
    }
}
