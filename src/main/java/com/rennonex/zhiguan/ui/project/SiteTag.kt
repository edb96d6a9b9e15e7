/*
 * Holds a RowScope content lambda that draws a single cyan tag carrying the on-site label.
 */
package com.rennonex.zhiguan.ui.project

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZTone

internal val SiteTag: @Composable RowScope.() -> Unit = {
    ZTag(text = "现场", tone = ZTone.Cyan)
}
