/*
 * Lays out one inbox message's detail inside a caller's Column: an optional category tag, the
 * title, a short timestamp, a divider and the body text, separated by fixed spacers. A null title
 * or content falls back to placeholder text, so both rows always show.
 */
package com.rennonex.zhiguan.ui.message

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.InboxMessage
import com.rennonex.zhiguan.ui.kit.ZDivider
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZTone
import com.rennonex.zhiguan.ui.theme.TBody
import com.rennonex.zhiguan.ui.theme.TCap
import com.rennonex.zhiguan.ui.theme.TH2
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZInk2
import com.rennonex.zhiguan.ui.theme.ZMut

/**
 * 消息详情正文：分类标签 + 标题 + 时间 + 正文。
 */
@Composable
fun ColumnScope.MessageDetailBody(m: InboxMessage) {
    // The tag and its 10dp gap are both skipped when the category is null, empty or only
    // whitespace, so the title then sits at the top.
    if (!m.category.isNullOrBlank()) {
        ZTag(
            Fmt.messageCategoryLabel(m.category),
            ZTone.Purple,
        )
        Spacer(Modifier.height(10.dp))
    }
    // 标题 H2
    Text(m.title ?: "消息", style = TH2, color = ZInk)
    Spacer(Modifier.height(6.dp))
    // 时间 Cap
    Text(Fmt.shortTime(m.createdAt), style = TCap, color = ZMut)
    Spacer(Modifier.height(16.dp))
    ZDivider()
    Spacer(Modifier.height(16.dp))
    // 正文 Body
    Text(m.content ?: "暂无正文", style = TBody, color = ZInk2, lineHeight = 24.sp)
}
