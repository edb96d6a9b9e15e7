/*
 * Ties a pull-to-refresh flag to a screen's UiState and wraps content in the Material 3
 * pull-to-refresh container. rememberZRefresh keeps a local refreshing flag: a pull sets it and
 * calls reload, and it is cleared once ui is no longer Loading. ZRefreshBox passes that flag and
 * callback to the box and its indicator. The spinner hides only after ui leaves Loading, so reload
 * needs to move ui into Loading for the flag to be cleared.
 */
package com.rennonex.zhiguan.ui.kit

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.ui.theme.ZPurple

/**
 * 刷新状态：是否正在刷新，以及触发刷新的回调。
 *
 * 用法：
 *
 * ```
 * val refresh = rememberZRefresh(ui = dash, reload = vm::loadDashboard)
 * ZRefreshBox(refresh) {
 *     // 页面内容
 * }
 * ```
 */
@Stable
class ZRefreshState(
    val refreshing: Boolean,
    val onRefresh: () -> Unit,
)

/**
 * 记住「下拉刷新」的 refreshing 标记，并在 [ui] 由加载态退出时清零。
 *
 * 用 LaunchedEffect 监听 `Loading` 的变化，一旦不再是 Loading 就清零，刷新条因此总会收起。
 * 正在刷新时再次触发不会重复调用 [reload]。
 */
@Composable
fun rememberZRefresh(ui: UiState<*>, reload: () -> Unit): ZRefreshState {
    /**
     * remember keeps the flag across recompositions, but it starts again at false if this call
     * leaves composition.
     */
    var refreshing by remember { mutableStateOf(false) }
    val loading = ui is UiState.Loading
    /**
     * Keyed on loading, so the effect reruns only when ui enters or leaves Loading; for example,
     * Loading to Success turns loading from true to false and clears the flag.
     */
    LaunchedEffect(loading) {
        if (!loading) refreshing = false
    }
    /**
     * The lambda is rebuilt only when reload changes, and it reads refreshing through the state
     * delegate, so it sees the current value.
     */
    val onRefresh: () -> Unit = remember(reload) {
        {
            // Pulls made while the flag is still set are ignored.
            if (!refreshing) {
                refreshing = true
                reload()
            }
        }
    }
    /**
     * A new holder is built on every recomposition, carrying the current flag value.
     */
    return ZRefreshState(refreshing, onRefresh)
}

/**
 * 下拉刷新外壳：用 M3 的 [PullToRefreshBox] 包住内容，指示器为白色底、紫色环。
 *
 * @param underStatusBar 内容铺到透明状态栏之下时设为 true → 指示器外层额外加上状态栏高度的内边距，避免被状态栏盖住。
 *   普通页留 false（不加空白）。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ZRefreshBox(
    refresh: ZRefreshState,
    modifier: Modifier = Modifier,
    underStatusBar: Boolean = false,
    content: @Composable BoxScope.() -> Unit,
) {
    // The box and the indicator share one state, so both follow the same pull distance.
    val pull = rememberPullToRefreshState()
    PullToRefreshBox(
        isRefreshing = refresh.refreshing,
                onRefresh = refresh.onRefresh,
        modifier = modifier,
        state = pull,
        indicator = {
            val ind = if (underStatusBar) {
                Modifier
                    .align(Alignment.TopCenter)
                    .windowInsetsPadding(WindowInsets.statusBars) // 只在 Indicator 外层加，不碰整块 → 内容不被推
            } else {
                // Without the inset, the indicator sits at the box's top edge.
                Modifier.align(Alignment.TopCenter)
            }
            PullToRefreshDefaults.Indicator(
                state = pull,
                isRefreshing = refresh.refreshing,
                modifier = ind,
                containerColor = Color.White,
                color = ZPurple,
            )
        },
        content = content,
    )
}
