package com.rennonex.zhiguan.data

/**
 * Returns the receiver unchanged for chaining; block runs only on Success.
 */
fun <T> UiState<T>.onSuccess(block: (T) -> Unit): UiState<T> { if (this is UiState.Success) block(data); return this }

/** 将列表结果转为状态：有数据→Success，空或 null→Empty（不是错误）。 */
fun <T> List<T>?.toUiState(emptyHint: String = ""): UiState<List<T>> =
    if (isNullOrEmpty()) UiState.Empty(emptyHint) else UiState.Success(this)
