/*
 * Shows a report's five-step flow as a timeline under a heading. Each step's done flag comes from
 * the record's status string. Content is a ColumnScope extension, so it must be called inside a
 * Column.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.InspectionReportRecord
import com.rennonex.zhiguan.ui.kit.TimelineStep
import com.rennonex.zhiguan.ui.kit.ZTimeline
import com.rennonex.zhiguan.ui.theme.TH3
import com.rennonex.zhiguan.ui.theme.ZInk

import java.util.Locale

internal class ReportFlowTimeline(private val record: InspectionReportRecord) {
    @Composable
    fun ColumnScope.Content() {
        Text("报告流转", color = ZInk, style = TH3)
        Spacer(Modifier.height(10.dp))
        // Lowercasing with Locale.ROOT makes the matches case-insensitive on any device locale, so
        // "Signed" matches "signed". A null status leaves every step after the first one
        // incomplete.
        val status = record.status?.lowercase(Locale.ROOT)
        val advanced = status != null && status != "draft"
        // A status that is not draft and not in these sets, such as "submitted", marks only the
        // submit step as done. The later steps each need a listed value.
        val passed = status in setOf("approved", "passed", "signed", "delivered")
        val signed = status in setOf("signed", "delivered")
        val delivered = status == "delivered"
        ZTimeline(
            listOf(
                TimelineStep("报告编制", Fmt.shortTime(record.createdAt), "", true),
                TimelineStep("提交审核", if (advanced) "已提交" else "待提交", "", advanced),
                TimelineStep("审核通过", if (passed) "已通过" else "待审核", "", passed),
                TimelineStep("报告签发", if (signed) "已签发" else "待签发", "", signed),
                TimelineStep("交付确认", if (delivered) "已交付" else "待交付", "", delivered),
            )
        )
    }
}
