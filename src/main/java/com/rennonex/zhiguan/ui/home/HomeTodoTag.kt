package com.rennonex.zhiguan.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.rennonex.zhiguan.data.remote.ProjectTodo
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZTone

private class HomeTodoTag(private val todo: ProjectTodo) {

    // Trailing tag of a todo row: overdue todos are shown in red, others in orange.
    @Composable
    fun RowScope.Content() {
        val (label, tone) = when {
            (todo.overdue ?: 0) > 0 -> "已超期" to ZTone.Red
            else                    -> "待处理" to ZTone.Orange
        }
        ZTag(label, tone)
    }
}
