/*
 * Renders the trailing status tag for a testing row: the task's status passes through
 * Fmt.taskStatusLabel and shows as a cyan ZTag.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.TestingTask
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZTone

@Composable
internal fun RowScope.FieldTestingTagContent(task: TestingTask) {
    ZTag(Fmt.taskStatusLabel(task.status), ZTone.Cyan)
}
