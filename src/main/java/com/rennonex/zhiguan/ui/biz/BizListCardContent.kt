package com.rennonex.zhiguan.ui.biz

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZTone
import com.rennonex.zhiguan.ui.theme.TBodyStrong
import com.rennonex.zhiguan.ui.theme.TCap
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut

/** 业务记录卡片内容：标题 + 状态标签，下方副标题；空的状态与副标题不显示。 */
@Composable
internal fun BizListCardContent(status: String, title: String, subtitle: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(title, style = TBodyStrong, color = ZInk, modifier = Modifier.weight(1f))
        if (status.isNotBlank()) {
            Spacer(Modifier.width(8.dp))
            ZTag(status, ZTone.Blue)
        }
    }
    if (subtitle.isNotBlank()) {
        Spacer(Modifier.height(3.dp))
        Text(subtitle, style = TCap, color = ZMut)
    }
}
