/*
 * Supplies the "mark all read" text button for the message list top bar. A tap asks the message
 * view model to mark every message read, and its completion callback refreshes the app's unread
 * badge.
 */
package com.rennonex.zhiguan.ui.message

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rennonex.zhiguan.AppViewModel
import com.rennonex.zhiguan.ui.theme.ZPurple

/**
 * 消息列表顶栏"全部已读"按钮——点击标全部已读 + 刷新未读角标。
 */
@Composable
fun RowScope.MessageListTopBarAction(
    vm: MessageViewModel,
    app: AppViewModel,
) {
    // The padding is applied after clickable, so the 8dp margin is part of the tap area.
    Text(
        "全部已读",
        fontSize = 12.sp,
        color = ZPurple,
        fontWeight = FontWeight.Bold,
        modifier = Modifier
            .clickable { vm.markAll { app.refreshUnread() } }
            .padding(8.dp),
    )
}
