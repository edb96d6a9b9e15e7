/*
 * Holds one reusable lazy-list item lambda that draws a fixed-height spacer, so message lists can
 * pass it as item content for consistent spacing.
 */
package com.rennonex.zhiguan.ui.message

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object MessageListGap {

    /** 列表中 16dp 高的间距项 */
    internal val item: @Composable LazyItemScope.() -> Unit = {
            Spacer(Modifier.height(16.dp))
        }
}
