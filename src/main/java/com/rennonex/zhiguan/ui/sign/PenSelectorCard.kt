/*
 * Draws the caller-supplied pen selector inside a column, adding nothing around it.
 */
package com.rennonex.zhiguan.ui.sign

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
fun ColumnScope.PenSelectorCard(penSelector: @Composable () -> Unit) {
    penSelector()
}
