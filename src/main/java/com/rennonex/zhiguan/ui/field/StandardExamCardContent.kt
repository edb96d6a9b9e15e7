/*
 * Renders one exam entry as a row: a title, a muted summary line, and a status tag on the right.
 * The class is a holder for four display strings, and Content is a ColumnScope member extension,
 * so callers bring an instance into scope with `with` inside a column. Only the score affects the
 * tag.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZTone
import com.rennonex.zhiguan.ui.theme.TBodyStrong
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut

internal class StandardExamCardContent(
    private val score: String,
    private val title: String,
    private val status: String,
    private val deadline: String
) {

    @Composable
    fun ColumnScope.Content() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(title, style = TBodyStrong, color = ZInk)
                Spacer(Modifier.height(4.dp))
                // Blank parts are dropped before joining with " · ". The deadline is cut to its
                // first 10 characters, and a score becomes "得分 <score>". For example, with a blank
                // status and deadline and a score of "85", this shows "得分 85"; with all three
                // blank it shows "—".
                Text(
                    listOf(status.takeIf { it.isNotBlank() }, deadline.take(10).takeIf { it.isNotBlank() }, score.takeIf { it.isNotBlank() }?.let { "得分 $it" })
                        .filterNotNull().joinToString(" · ").ifBlank { "—" },
                    style = TSmall,
                    color = ZMut
                )
            }
            // Any non-blank score counts as assessed, even when status says otherwise.
            val pass = score.isNotBlank()
            ZTag(if (pass) "已考核" else "待考核", if (pass) ZTone.Green else ZTone.Orange)
        }
    }
}
