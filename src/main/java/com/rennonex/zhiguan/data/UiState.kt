package com.rennonex.zhiguan.data

/**
 * 页面通用状态模型：加载/成功/空/失败。
 */
sealed interface UiState<out T> {
    /**
     * With `out T` and `Nothing`, this object fits any UiState<T>.
     */
    data object Loading : UiState<Nothing>
    data class Success<T>(val data: T) : UiState<T>
    data class Empty(val hint: String = "") : UiState<Nothing>
    data class Failed(val message: String) : UiState<Nothing>
}
