/*
 * Shows a preview's verdict as a coloured tag on a heading row, followed by one bulleted line per
 * reason.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.RawDataPreview
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZTone
import com.rennonex.zhiguan.ui.theme.TH3
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut

/** 预判结果：判定徽章 + 原因列表 */
@Composable
fun ColumnScope.PreviewResult(p: RawDataPreview) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("预判结果", style = TH3, color = ZInk)
        // The weighted spacer pushes the tag to the row's right edge.
        Spacer(Modifier.weight(1f))
        // English and Chinese result strings map to the same tone: "pass" gives Green, "fail"
        // gives Red, and null or any unlisted value gives Orange.
        val tone = when (p.result) {
            "qualified", "合格", "pass" -> ZTone.Green
            "unqualified", "fail", "不合格" -> ZTone.Red
            else -> ZTone.Orange
        }
        // The tag text comes from Fmt.judgementLabel, separately from the tone chosen above.
        ZTag(Fmt.judgementLabel(p.result), tone)
    }
    (p.reasons ?: emptyList()).forEach { reason ->
        Spacer(Modifier.height(6.dp))
        // Null reasons count as an empty list, so only the heading row is shown.
        Text("· $reason", style = TSmall, color = ZMut)
    }
}
