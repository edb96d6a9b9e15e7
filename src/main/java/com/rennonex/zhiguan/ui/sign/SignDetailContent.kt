/*
 * Lays out the header of a signing detail view: a title line, then key-value rows for the document
 * number, type, signer and role. A blank title falls back to kindLabel(kind), and a blank report
 * number falls back to id. Because it uses isBlank, a whitespace-only value also counts as
 * missing.
 */
package com.rennonex.zhiguan.ui.sign

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rennonex.zhiguan.ui.kit.ZKV
import com.rennonex.zhiguan.ui.theme.TH2
import com.rennonex.zhiguan.ui.theme.ZInk

internal class SignDetailContent(
    private val title: String,
    private val reportNo: String,
    private val kind: String,
    private val signerName: String,
    private val signerRole: String,
    private val id: String,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text(
            if (title.isBlank()) kindLabel(kind) else title,
            style = TH2,
            color = ZInk,
        )
        Spacer(Modifier.height(8.dp))
        // Example: reportNo "  " with id "42" shows "42" in this row.
        ZKV("文件编号", if (reportNo.isBlank()) id else reportNo, mono = true)
        // The type row always appears, even when the same label was already used as the title.
        ZKV("文件类型", kindLabel(kind), mono = true)
        ZKV("签署人", signerName, mono = true)
        ZKV("签署角色", signerRole)
    }
}
