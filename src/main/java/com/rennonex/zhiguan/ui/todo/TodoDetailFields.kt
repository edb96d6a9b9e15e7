package com.rennonex.zhiguan.ui.todo

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.ProjectTodo
import com.rennonex.zhiguan.ui.kit.ZKV

private class TodoDetailFields(
    private val t: ProjectTodo,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        ZKV("业务单号", t.bizNo ?: "—")
        ZKV("项目编号", t.projectNo ?: "—")
        ZKV("优先级", t.severity ?: "—")
        // Keeps only the first ten characters of the due date; a shorter string is kept whole.
        ZKV("截止日期", t.dueDate?.take(10) ?: "—")
        ZKV("创建时间", Fmt.shortTime(t.createdAt))
        ZKV("状态", Fmt.approvalStatusLabel(t.status))
        ZKV("备注", t.remark ?: "—")
    }
}
