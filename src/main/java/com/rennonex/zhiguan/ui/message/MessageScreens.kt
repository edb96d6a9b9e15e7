/*
 * Builds the message inbox and message detail screens on top of the shared repository and the
 * app-wide view model. The list screen reads its UiState from MessageViewModel. That view model
 * loads on creation and supports pull-to-refresh, and it updates read flags locally once the
 * server accepts a mark-read call. Pull-to-refresh also calls app.refreshUnread. The detail screen
 * loads one message by id, marks it read after it loads if it was unread, and retries by bumping a
 * counter key.
 */
package com.rennonex.zhiguan.ui.message

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.AppViewModel
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.data.remote.InboxMessage
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.ZViewModel
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZEmpty
import com.rennonex.zhiguan.ui.kit.ZError
import com.rennonex.zhiguan.ui.kit.ZLoading
import com.rennonex.zhiguan.ui.kit.ZPage
import com.rennonex.zhiguan.ui.kit.ZRefreshBox
import com.rennonex.zhiguan.ui.kit.ZRefreshState
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZToastAuto
import com.rennonex.zhiguan.ui.kit.ZTone
import com.rennonex.zhiguan.ui.kit.ZTopBar
import com.rennonex.zhiguan.ui.kit.rememberRemote
import com.rennonex.zhiguan.ui.theme.TBodyStrong
import com.rennonex.zhiguan.ui.theme.TCap
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZInk2
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZPurple
import kotlinx.coroutines.launch

/** 消息列表：收件箱 + 下拉刷新，顶栏「全部已读」。 */
@Composable
fun MessageListScreen(nav: NavHostController, app: AppViewModel, vm: MessageViewModel = viewModel()) {
    ZPage {
        ZTopBar("消息", subtitle = "审批、预警与系统通知", actions = { MessageListTopBarAction(vm, app) })
        // Reading vm.ui.value during composition subscribes the screen, so each state the view
        // model posts redraws the matching branch. Retry on failure calls load, not pullRefresh.
        when (val s = vm.ui.value) {
            is UiState.Loading -> ZLoading("正在读取消息…")
            is UiState.Failed -> ZError(s.message) { vm.load() }
            is UiState.Empty -> ZEmpty("暂无消息", s.hint)
            is UiState.Success -> ZRefreshBox(
                ZRefreshState(vm.refreshing.value) { vm.pullRefresh(); app.refreshUnread() },
                Modifier.weight(1f).padding(horizontal = 18.dp),
            ) { MessageListContent(s, vm, app, nav) }
        }
    }
    // The toast comes after ZPage so it overlays the whole page, including texts set by markAll.
    ZToastAuto(vm.toast.value)
}

/** 收件箱的一条消息；未读的带紫点与「未读」标签。 */
@Composable
fun MessageCard(m: InboxMessage, onClick: () -> Unit) {
    ZCard(padding = 14.dp, onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Unread messages get a dot and a tag ahead of the category; for read ones, the
            // category tag starts the row.
            if (!m.isRead) {
                Box(Modifier.size(8.dp).background(ZPurple, CircleShape))
                Spacer(Modifier.width(6.dp))
                ZTag("未读", ZTone.Purple)
                Spacer(Modifier.width(6.dp))
            }
            if (!m.category.isNullOrBlank()) ZTag(Fmt.messageCategoryLabel(m.category), ZTone.Gray)
            // The weighted spacer pushes the relative time to the right end, however many tags
            // come before it.
            Spacer(Modifier.weight(1f))
            Text(Fmt.relative(m.createdAt), style = TCap, color = ZMut)
        }
        Spacer(Modifier.height(8.dp))
        // A null title falls back to a generic label, and read messages use the softer ink color.
        Text(m.title ?: "消息", style = TBodyStrong, color = if (m.isRead) ZInk2 else ZInk, maxLines = 1)
        if (!m.content.isNullOrBlank()) {
            Spacer(Modifier.height(4.dp))
            Text(m.content, style = TSmall, color = ZMut, maxLines = 2)
        }
    }
}

/** 消息详情：打开即标为已读并刷新未读角标。 */
@Composable
fun MessageDetailScreen(nav: NavHostController, id: String, app: AppViewModel) {
    // Bumping reload changes a key of rememberRemote, which is how the error retry forces a new
    // detail fetch for the same id.
    var reload by remember { mutableIntStateOf(0) }
    val ui by rememberRemote(id, reload) { Repos.Message.detail(id) }
    // The effect reruns for each new ui value but returns early until a Success arrives. A
    // markRead failure is swallowed by runCatching, and refreshUnread runs whether or not the
    // message was already read.
    LaunchedEffect(ui) {
        val m = (ui as? UiState.Success)?.data ?: return@LaunchedEffect
        if (!m.isRead) runCatching { Repos.Message.markRead(listOf(id)) }
        app.refreshUnread()
    }
    ZPage {
        ZTopBar("消息详情", onBack = { nav.popBackStack() })
        when (val s = ui) {
            is UiState.Loading -> ZLoading("正在读取消息…")
            is UiState.Failed -> ZError(s.message) { reload++ }
            is UiState.Empty -> ZEmpty("消息不存在", s.hint)
            is UiState.Success -> Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(18.dp)) {
                ZCard(padding = 18.dp) { MessageDetailBody(s.data) }
            }
        }
    }
}

/** 消息列表 ViewModel：收件箱读取、单条 / 全部标为已读。 */
class MessageViewModel : ZViewModel() {

    /**
     * Starts as Loading, so the screen shows the spinner before the first inbox response arrives.
     */
    val ui = mutableStateOf<UiState<List<InboxMessage>>>(UiState.Loading)

    /**
     * Loading from init means each view model instance fetches once when it is created.
     */
    init { load() }

    fun load() {
        // Both load and pullRefresh fetch page 1 with a size of 50, so the list holds at most 50
        // messages. An empty result goes to the Empty state with this hint.
        load(ui, { it.isEmpty() }, "新的审批、预警与通知会显示在这里") { Repos.Message.inbox(1, 50).items }
    }

    fun pullRefresh() {
        refresh(ui, { it.isEmpty() }, "新的审批、预警与通知会显示在这里") { Repos.Message.inbox(1, 50).items }
    }

    /** 标记一条已读；成功后本地同步已读状态再回调 [onDone]（失败静默）。 */
    fun markRead(id: String, onDone: () -> Unit) {
        // On failure nothing changes and onDone is not called. On success only the matching
        // message is flipped locally, with no refetch.
        viewModelScope.launch {
            runCatching { Repos.Message.markRead(listOf(id)) }.onSuccess {
                markLocal { it.id == id }
                onDone()
            }
        }
    }

    /** 当前列表中的未读全部标为已读。 */
    fun markAll(onDone: () -> Unit) {
        // Only unread messages in the current Success list are collected, and those with a null id
        // are dropped. Any other UiState gives an empty list.
        val ids = (ui.value as? UiState.Success)?.data.orEmpty().filter { !it.isRead }.mapNotNull { it.id }
        if (ids.isEmpty()) { toast.value = "没有未读消息"; return }
        // After the server accepts the call, every loaded message is marked read locally, and then
        // onDone runs.
        action("已全部标为已读", onSuccess = { markLocal { true }; onDone() }) { Repos.Message.markRead(ids) }
    }

    /**
     * Replaces the list with a mapped copy instead of mutating it, which lets the state write
     * trigger recomposition. Setting readFlag to "read" is how this code flips a message to read,
     * and messages already read keep their original instance.
     */
    private fun markLocal(match: (InboxMessage) -> Boolean) {
        val s = ui.value as? UiState.Success ?: return
        ui.value = UiState.Success(s.data.map { if (match(it) && !it.isRead) it.copy(readFlag = "read") else it })
    }
}
