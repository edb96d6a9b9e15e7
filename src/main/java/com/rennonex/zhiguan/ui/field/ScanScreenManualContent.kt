/*
 * Returns column content for typing a sample number by hand and opening its trace page. The text
 * lives in the caller's MutableState, so it survives each recomposition of this lambda.
 */
package com.rennonex.zhiguan.ui.field

import android.net.Uri
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.ui.kit.ZField
import com.rennonex.zhiguan.ui.kit.ZFormLabel
import com.rennonex.zhiguan.ui.kit.ZSecondaryButton
import com.rennonex.zhiguan.ui.theme.ZPurple

internal fun manualContent(nav: NavHostController, manual: MutableState<String>): @Composable ColumnScope.() -> Unit = {
    ZFormLabel("手动输入样品编号")
    ZField(manual.value, { manual.value = it }, "如 SAMPLE-20260101-001")
    Spacer(Modifier.height(12.dp))
    ZSecondaryButton("查询追溯", Modifier, ZPurple) {
        // Blank input does nothing. Otherwise the trimmed value is URI-encoded, so "  AB 1 "
        // becomes "AB%201" and stays one sampleNo query argument.
        if (manual.value.isNotBlank()) {
            nav.navigate("sample?sampleNo=" + Uri.encode(manual.value.trim()))
        }
    }
}
