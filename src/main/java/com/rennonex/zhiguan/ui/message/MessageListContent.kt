/*
 * Shows a loaded message list as a lazy column of cards. Tapping a card marks that message read
 * through the message view model, refreshes the app-wide unread count once marking finishes, and
 * opens the detail route.
 */
package com.rennonex.zhiguan.ui.message

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.AppViewModel
import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.data.remote.InboxMessage

@Composable
fun BoxScope.MessageListContent(
    s: UiState<List<InboxMessage>>,
    vm: MessageViewModel,
    app: AppViewModel,
    nav: NavHostController,
) {
    LazyColumn(Modifier.fillMaxSize()) {
        // The caller must pass a Success state; any other state makes this cast throw.
        val list = (s as UiState.Success<List<InboxMessage>>).data
        items(
            items = list,
            key = { it.id ?: it.hashCode().toString() },
        ) { m ->
            MessageCard(m) {
                // 点击卡片 = 标已读 + 跳详情
                m.id?.let { vm.markRead(it) { app.refreshUnread() } }
                // Navigation happens right away and does not wait for markRead's callback.
                nav.navigate("message_detail/${m.id}")
            }
            Spacer(Modifier.height(10.dp))
        }
        item { Spacer(Modifier.height(4.dp)) }
    }
}
