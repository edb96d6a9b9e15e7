/*
 * Renders the request-details section of an approval card inside a column: a heading, then either
 * the task's form fields as key-value rows or a fallback set of basic task fields. The task may be
 * null, and every field read goes through a safe call.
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
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.kit.ZKV
import com.rennonex.zhiguan.ui.theme.TH3
import com.rennonex.zhiguan.ui.theme.ZInk

@Composable
internal fun ColumnScope.ApprovalFormCardContent(
    task: WorkflowTask?,
) {
    Text("申请信息", style = TH3, color = ZInk)
    Spacer(Modifier.height(4.dp))
    // What the repository returns from the task's form data decides which branch runs below.
    val formPairs = Repos.Todo.formPairs(task?.formData)
    if (formPairs.isEmpty()) {
        // No form data: fall back to the task's basic fields
        ZKV("业务流水", task?.businessKey ?: "—")
        ZKV("发起时间", Fmt.shortTime(task?.createdAt))
        ZKV("截止时间", Fmt.shortTime(task?.dueDate))
    } else {
        // Each pair is destructured into key and value, so rows appear in the list's order.
        formPairs.forEach { (key, value) ->
            ZKV(key, value)
        }
    }
}
