/*
 * Models a screen as loading, success with data, empty with a hint, or failed with a message, plus
 * helpers for success and list results.
 */
package com.rennonex.zhiguan.data

/**
 * 页面通用状态模型：加载/成功/空/失败。
 */
sealed interface UiState<out T> {
    data object Loading : UiState<Nothing>
    data class Success<T>(val data: T) : UiState<T>
    data class Empty(val hint: String = "") : UiState<Nothing>
    data class Failed(val message: String) : UiState<Nothing>
}

/**
 * Returns the same state unchanged so calls can chain; the block runs only for Success.
 */
fun <T> UiState<T>.onSuccess(block: (T) -> Unit): UiState<T> { if (this is UiState.Success) block(data); return this }

/** 将列表结果转为状态：有数据→Success，空或 null→Empty（不是错误）。 */
fun <T> List<T>?.toUiState(emptyHint: String = ""): UiState<List<T>> =
    if (isNullOrEmpty()) UiState.Empty(emptyHint) else UiState.Success(this)
