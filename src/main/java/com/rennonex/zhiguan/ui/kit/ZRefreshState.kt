package com.rennonex.zhiguan.ui.kit

/**
 * 列表下拉刷新状态：是否正在刷新 + 触发刷新的回调。
 */
class ZRefreshState(
    val refreshing: Boolean,
    val onRefresh: () -> Unit,
)
