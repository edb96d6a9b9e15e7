/*
 * Draws a refresh icon inside a 34 dp rounded box placed in a row; tapping the box asks the view
 * model to reload.
 */
package com.rennonex.zhiguan.ui.todo

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.rennonex.zhiguan.ui.theme.ZInk2

private class TodoRefreshButton(
    private val vm: TodoViewModel,
) {
    @Composable
    operator fun RowScope.invoke() {
        // Clipping is applied before clickable, so the touch feedback stays inside the rounded
        // corners, and the 19 dp icon sits centred in the 34 dp box.
        Box(
            Modifier
                .size(34.dp)
                .clip(RoundedCornerShape(10.dp))
                .clickable { vm.reload() },
            contentAlignment = Alignment.Center,
        ) { Icon(Icons.Filled.Refresh, "刷新", Modifier.size(19.dp), tint = ZInk2) }
    }
}
