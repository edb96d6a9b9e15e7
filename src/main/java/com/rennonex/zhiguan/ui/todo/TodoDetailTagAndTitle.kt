package com.rennonex.zhiguan.ui.todo

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rennonex.zhiguan.data.remote.ProjectTodo
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZTone
import com.rennonex.zhiguan.ui.theme.TH2
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut

private class TodoDetailTagAndTitle(
    private val t: ProjectTodo,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // A positive overdue count picks the red overdue tag; a null count is treated as zero and
        // picks the orange pending tag.
        ZTag(if ((t.overdue ?: 0) > 0) "已超期" else "待处理", if ((t.overdue ?: 0) > 0) ZTone.Red else ZTone.Orange)
        Spacer(Modifier.height(10.dp))
        Text(t.title ?: "待办事项", color = ZInk, style = TH2)
        Spacer(Modifier.height(6.dp))
        // Null parts are dropped before joining with " · ", and a blank result, such as when all
        // three are null, becomes a dash.
        Text(
            listOfNotNull(t.bizType, t.bizNo, t.projectNo).joinToString(" · ").ifBlank { "—" },
            color = ZMut,
            style = TSmall,
        )
    }
}
