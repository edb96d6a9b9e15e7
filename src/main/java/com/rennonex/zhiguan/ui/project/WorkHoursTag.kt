/*
 * Holds a RowScope content lambda that draws a single purple tag carrying the work-hours label.
 */
package com.rennonex.zhiguan.ui.project

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZTone

internal val WorkHoursTag: @Composable RowScope.() -> Unit = {
    ZTag(text = "工时", tone = ZTone.Purple)
}
