/*
 * Runs block on success; on failure writes the display message into toast.
 */
package com.rennonex.zhiguan.ui.todo

import androidx.compose.runtime.MutableState
import com.rennonex.zhiguan.data.remote.displayMessage

/** 成功时执行 [block]；失败时把错误文案写进 [toast]。 */
internal inline fun <T> Result<T>.ok(toast: MutableState<String>, block: (T) -> Unit) {
    // onSuccess returns the same Result, so onFailure chains onto it.
    onSuccess(block).onFailure { toast.value = it.displayMessage() }
}
