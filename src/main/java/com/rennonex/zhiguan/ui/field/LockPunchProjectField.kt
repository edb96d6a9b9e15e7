/*
 * Offers an optional project link for the lock-screen punch by delegating to ProjectLinkField. The
 * selection lives in a MutableState owned by the caller, so the caller reads the chosen project
 * and recomposes on change.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rennonex.zhiguan.ui.common.LinkOption
import com.rennonex.zhiguan.ui.common.ProjectLinkField

/**
 * 锁屏快捷打卡 —— 关联施工项目（可选）
 *
 * 调 [ProjectLinkField]，选中的项目写回 [project]。
 */
class LockPunchProjectField(private val project: MutableState<LinkOption?>) {
    @Composable
    fun ColumnScope.Content() {
        // With nothing selected, id and label go in as empty strings via orEmpty. Each pick from
        // the field replaces the whole state value.
        ProjectLinkField(project.value?.id.orEmpty(), project.value?.label.orEmpty()) { project.value = it }
        // 可选 · 不强制项目——但若关联，本次出勤会归集到该项目工时
        Spacer(Modifier.height(4.dp))
        Text(
            "可选：关联项目后，本次出勤计入该项目工时与人力成本。",
            color = com.rennonex.zhiguan.ui.theme.ZFaint, style = com.rennonex.zhiguan.ui.theme.TCap,
        )
    }
}
