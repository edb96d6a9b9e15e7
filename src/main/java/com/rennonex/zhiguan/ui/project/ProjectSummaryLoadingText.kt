/*
 * Holds a ColumnScope content lambda that shows one small, muted line saying project cost and work
 * hours are being summarized.
 */
package com.rennonex.zhiguan.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZMut

internal val ProjectSummaryLoadingText: @Composable ColumnScope.() -> Unit = {
    Text(text = "正在汇总项目成本与工时…", style = TSmall, color = ZMut)
}
