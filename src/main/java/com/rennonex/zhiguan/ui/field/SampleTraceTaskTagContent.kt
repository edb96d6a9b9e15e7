/*
 * Draws a task's status as a cyan tag for a row's trailing slot; a null task still gets a tag,
 * labelled by whatever Fmt.taskStatusLabel returns for a null status.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.TestingTask
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZTone

internal class SampleTraceTaskTagContent(private val task: TestingTask?) {

    @Composable
    operator fun invoke(scope: RowScope) {
        ZTag(Fmt.taskStatusLabel(task?.status), ZTone.Cyan)
    }

}
