/*
 * Holds a ColumnScope content lambda that shows one line of small, muted text saying no
 * cross-module data is available.
 */
package com.rennonex.zhiguan.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZMut

internal val CrossModuleEmptyText: @Composable ColumnScope.() -> Unit = {
    Text(text = "暂无跨模块数据", style = TSmall, color = ZMut)
}
