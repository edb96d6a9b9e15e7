package com.rennonex.zhiguan.ui.apply

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

// Card body of FormPage: runs the page content in the card's column scope.
@Composable
internal fun ColumnScope.FormPageContent(content: @Composable ColumnScope.() -> Unit) {
    // Adds no wrapper or modifier; content draws straight into the caller's column.
    content()
}
