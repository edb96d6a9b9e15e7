/*
 * Renders the trailing status tag for an inspection row: the task's status passes through
 * Fmt.taskStatusLabel and shows as a blue ZTag.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.InspectionTask
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZTone

@Composable
internal fun RowScope.FieldInspectionTagContent(task: InspectionTask) {
    ZTag(Fmt.taskStatusLabel(task.status), ZTone.Blue)
}
