/*
 * Draws a 34 dp rounded, clickable refresh icon for a row of actions, and each tap adds one to the
 * shared reload counter. invoke forwards the caller's RowScope to the private drawing extension.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.rennonex.zhiguan.ui.theme.ZInk2

internal class FieldScreenRefreshAction(
  private val reload: MutableIntState,
) {
  @Composable
  private fun RowScope.fieldScreenRefreshAction() {
    Box(
      Modifier
        .size(34.dp)
        .clip(RoundedCornerShape(10.dp))
        .clickable { reload.intValue = reload.intValue + 1 },
      contentAlignment = Alignment.Center,
    ) {
      Icon(Icons.Filled.Refresh, "刷新", Modifier.size(19.dp), tint = ZInk2)
    }
  }

  @Composable
  operator fun invoke(scope: RowScope) {
    scope.fieldScreenRefreshAction()
  }
}
