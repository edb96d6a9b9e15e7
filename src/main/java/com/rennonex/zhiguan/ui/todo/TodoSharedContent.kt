/*
 * Provides two reusable composable lambdas for the to-do screens. One is a vertical gap between
 * lazy list items, and the other is a fixed handling-note block placed inside a column.
 */
package com.rennonex.zhiguan.ui.todo

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rennonex.zhiguan.ui.theme.TH3
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut

/**
 * Called as a LazyItemScope block, for example inside a LazyColumn item, it adds 16dp of vertical
 * space.
 */
internal val todoListGap: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(16.dp))
}

/**
 * Shows a fixed TH3 heading in ZInk, then a muted TSmall sentence, with 6dp between them. The
 * ColumnScope receiver makes the pieces stack vertically.
 */
internal val handlingNote: @Composable ColumnScope.() -> Unit = {
    Text("办理说明", color = ZInk, style = TH3)
    Spacer(Modifier.height(6.dp))
    Text("完成后将回写业务台账，操作记录留痕。", color = ZMut, style = TSmall)
}
