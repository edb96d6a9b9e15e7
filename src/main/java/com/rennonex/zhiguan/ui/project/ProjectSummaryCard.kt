/*
 * Fills a column with a project's summary: a status tag, the name and number, key-value detail
 * rows, then a progress bar with its percentage caption. Absent fields show a dash or a default
 * text, and labels come from the Fmt helpers.
 */
package com.rennonex.zhiguan.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.InspectionProject
import com.rennonex.zhiguan.ui.kit.ZKV
import com.rennonex.zhiguan.ui.kit.ZProgress
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZTone
import com.rennonex.zhiguan.ui.theme.TCap
import com.rennonex.zhiguan.ui.theme.TH2
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZPurple

@Composable
private fun ColumnScope.ProjectSummaryCard(project: InspectionProject) {
    // Only the status value completed gets the green tone; every other value, null included, is
    // blue.
    ZTag(Fmt.taskStatusLabel(project.status), if (project.status == "completed") ZTone.Green else ZTone.Blue)
    Spacer(Modifier.height(10.dp))
    Text(project.projectName ?: "检验项目", color = ZInk, style = TH2)
    Spacer(Modifier.height(6.dp))
    Text(project.projectNo ?: "—", color = ZMut, style = TSmall)
    Spacer(Modifier.height(12.dp))
    ZKV("委托单位", project.customerName ?: "—")
    ZKV("检验类型", Fmt.inspectionTypeLabel(project.inspectionType))
    ZKV("项目负责人", project.projectManager ?: "—")
    ZKV("合同金额", Fmt.money(project.contractAmount))
    // Each date keeps its first ten characters. A missing end leaves just the start, and if both
    // are missing the empty join becomes a dash through ifBlank.
    ZKV("起止日期", listOfNotNull(project.startDate?.take(10), project.endDate?.take(10)).joinToString(" ~ ").ifBlank { "—" })
    Spacer(Modifier.height(8.dp))
    // Progress is read as a percentage, so 75.0 becomes 0.75 for the bar; null counts as zero.
    ZProgress(((project.progress ?: 0.0) / 100.0).toFloat(), color = ZPurple)
    Spacer(Modifier.height(4.dp))
    Text("整体进度 ${Fmt.number(project.progress, 0)}%", color = ZMut, style = TCap)
}
