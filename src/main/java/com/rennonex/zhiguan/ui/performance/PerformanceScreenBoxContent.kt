/*
 * Renders the performance tab body from a selected-month state, a list of employee records and a
 * department-record state. The month MutableState is shared by the header arrows, the
 * latest-record card and the department section subtitle, so writing it recomposes every one of
 * those readers. Content runs top to bottom: the month header, then either an empty notice or a
 * stat strip, the latest-record card, an optional department list and the full history list.
 */
package com.rennonex.zhiguan.ui.performance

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
import com.rennonex.zhiguan.data.remote.DepartmentPerformanceRecord
import com.rennonex.zhiguan.data.remote.EmployeePerformanceRecord
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZEmpty
import com.rennonex.zhiguan.ui.kit.ZSection
import com.rennonex.zhiguan.ui.kit.ZStatStrip
import com.rennonex.zhiguan.ui.theme.ZBlueAccent
import com.rennonex.zhiguan.ui.theme.ZPurple
import com.rennonex.zhiguan.ui.theme.ZSuccess

// Scrollable content shown inside the performance screen's refresh box.
private class PerformanceScreenBoxContent(
    private val month: MutableState<String>,
    private val records: List<EmployeePerformanceRecord>,
    private val dept: MutableState<List<DepartmentPerformanceRecord>>,
) {
    @Composable
    operator fun invoke(boxScope: BoxScope) {
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Each arrow passes the current month and a step of -1 or +1 to shift and stores the
            // result back in month. Records and dept are only read here and are not reloaded by
            // this code.
            MonthHeader(
                month = month.value,
                onPrev = { month.value = shift(month.value, -1) },
                onNext = { month.value = shift(month.value, 1) },
            )
            Column(
                Modifier.padding(horizontal = 18.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {

                // With no records, only the empty notice and the bottom spacer render. The
                // department section is skipped even when dept holds entries.
                if (records.isEmpty()) {
                    ZEmpty("暂无绩效数据", "当前月份尚未生成绩效记录")
                } else {
                    // The first record is the one for the selected month.
                    val current = records.first()
                    // Each Triple holds the formatted value text, its label and its accent colour.
                    // Score fields go through score and the payment rate through percent.
                    ZStatStrip(
                        listOf(
                            Triple(
                                score(current.performanceScore),
                                "绩效得分",
                                ZPurple
                            ),
                            Triple(
                                percent(current.paymentRate),
                                "回款率",
                                ZSuccess
                            ),
                            Triple(
                                score(current.deliveryQuality),
                                "交付质量",
                                ZBlueAccent
                            ),
                        )
                    )
                    Spacer(Modifier.height(12.dp))
                    ZCard(
                        cornerRadius = 16.dp,
                        content = { PerformanceLatestCard(current, month) },
                    )
                    Spacer(Modifier.height(12.dp))
                    // Reading dept.value inside composition means a later update to that state
                    // re-runs this check and shows or hides the section.
                    if (!dept.value.isEmpty()) {
                        ZSection("部门业绩", month.value)
                        ZCard(cornerRadius = 14.dp, content = { DepartmentListCard(dept) })
                        Spacer(Modifier.height(12.dp))
                    }
                    ZSection("历史记录")
                    // The history card receives the whole records list, including the first record
                    // already summarised above.
                    ZCard(cornerRadius = 14.dp, content = { EmployeeListCard(records) })
                }

                // This spacer sits outside the if/else, so both the empty and filled layouts end
                // with the same bottom gap.
                Spacer(Modifier.height(20.dp))
            }
        }
    }
}
