/*
 * Shows a report header: the report name with a status tag on one row, then label–value lines for
 * its identifiers, project, creator and three timestamps. Content is a ColumnScope extension, so
 * it must be called inside a Column.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.InspectionReportRecord
import com.rennonex.zhiguan.ui.kit.ZKV
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.theme.TH2
import com.rennonex.zhiguan.ui.theme.ZInk

internal class ReportHeaderRow(private val record: InspectionReportRecord) {
    @Composable
    fun ColumnScope.Content() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f gives the name all the remaining width, which pins the tag to the right
            // edge. A null name falls back to a generic title.
            Text(
                record.reportName ?: "检验报告",
                modifier = Modifier.weight(1f),
                color = ZInk,
                style = TH2,
            )
            // The tag's label and tone are both worked out from the same raw status value.
            ZTag(reportStatusLabel(record.status), tone = reportStatusTone(record.status))
        }
        Spacer(Modifier.height(12.dp))
        ZKV("报告编号", record.reportNo ?: "—", mono = true)
        ZKV("报告类型", record.reportType ?: "—", mono = true)
        ZKV("所属项目", record.projectName ?: "—", mono = true)
        ZKV("项目编号", record.projectNo ?: "—", mono = true)
        ZKV("编制人", record.creator ?: "—", mono = true)
        ZKV("创建时间", Fmt.shortTime(record.createdAt), mono = true)
        ZKV("审核时间", Fmt.shortTime(record.approvedAt), mono = true)
        // Unlike the rows above, this row omits mono = true, so it uses ZKV's default for that
        // flag.
        ZKV("交付时间", Fmt.shortTime(record.deliveredAt))
    }
}
