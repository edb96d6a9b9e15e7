/*
 * Binds the project picker to a MutableState owned by the caller, so the chosen LinkOption is read
 * and stored there, and adds a faint caption below the picker.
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
import com.rennonex.zhiguan.ui.theme.TCap
import com.rennonex.zhiguan.ui.theme.ZFaint

@Composable
internal fun ColumnScope.PunchProjectSection(
    projectState: MutableState<LinkOption?>,
) {
    ProjectLinkField(
        selectedId = projectState.value?.id.orEmpty(),
        selectedLabel = projectState.value?.label.orEmpty(),
        onSelect = { projectState.value = it },
    )
    Spacer(Modifier.height(4.dp))
    Text(
        "可选：关联项目后，本次出勤计入该项目工时与人力成本。",
        style = TCap,
        color = ZFaint,
    )
}
