/*
 * Renders the header of an approval card: a status tag, the workflow title and an optional meta
 * line. The tag's label comes from the task status, but its tone comes only from the caller's
 * finished flag.
 */
package com.rennonex.zhiguan.ui.todo

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.WorkflowTask
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZTone
import com.rennonex.zhiguan.ui.theme.TH2
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut

@Composable
internal fun ColumnScope.ApprovalInfoCardContent(
    task: WorkflowTask?,
    finished: Boolean,
) {
    ZTag(
        Fmt.approvalStatusLabel(task?.status),
        if (finished) ZTone.Green else ZTone.Orange,
    )
    Spacer(Modifier.height(10.dp))
    // A null task or null workflow name falls back to a generic title.
    Text(
        task?.workflowName ?: "审批任务",
        style = TH2,
        color = ZInk,
    )
    // Drops a blank node label and any null applicant label, then joins the rest; for example,
    // node "X" and applicant "Y" give "X · Y".
    val meta = listOf(
        Fmt.workflowNodeLabel(task?.nodeName).takeIf { it.isNotBlank() },
        applicantLabel(task?.initiatorName, task?.initiator),
    ).filterNotNull().joinToString(" · ")
    // When both parts are dropped the string is empty, so neither the spacer nor the text is drawn
    // and no gap is left.
    if (meta.isNotBlank()) {
        Spacer(Modifier.height(6.dp))
        Text(meta, style = TSmall, color = ZMut)
    }
}
