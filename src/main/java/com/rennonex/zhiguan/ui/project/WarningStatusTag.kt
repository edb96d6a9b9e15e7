/*
 * Shows a schedule warning's status as a tag, green only when it is resolved and orange otherwise.
 */
package com.rennonex.zhiguan.ui.project

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.rennonex.zhiguan.data.remote.ProjectScheduleWarning
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZTone

@Composable
private fun RowScope.WarningStatusTag(warning: ProjectScheduleWarning) {
    // A null or blank status falls back to a default label.
    val status = warning.status?.takeIf { it.isNotBlank() } ?: "待处理"
    ZTag(status, if (warning.status == "resolved") ZTone.Green else ZTone.Orange)
}
