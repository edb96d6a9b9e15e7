package com.rennonex.zhiguan.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.data.remote.displayMessage
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/**
 * 业务 ViewModel 基类：统一 错误 / 加载 / Toast。
 * load 的 block 抛错 → 目标状态置 Failed、action 抛错 → Toast。
 */
abstract class ZViewModel : ViewModel() {

    val toast = mutableStateOf("")

    val refreshing = mutableStateOf(false)

    /** The running load of each target. */
    private val loads = mutableMapOf<MutableState<*>, Job>()

    /**
     * 首次 / 切换条件的加载：target 进 Loading，结果按 [emptyCheck] 落到 Success 或 Empty，失败落到 Failed。
     */
    protected fun <T> load(
        target: MutableState<UiState<T>>,
        emptyCheck: (T) -> Boolean = { false },
        emptyHint: String = "",
        block: suspend () -> T,
    ) {
        // A new load on the same target cancels the earlier one, so a slower load for an old
        // condition can't overwrite the state after the newer one has written it.
        loads[target]?.cancel()
        loads[target] = viewModelScope.launch {
            target.value = UiState.Loading
            try {
                val data = block()
                ensureActive()
                target.value = if (emptyCheck(data)) UiState.Empty(emptyHint) else UiState.Success(data)
            } catch (e: Exception) {
                // A cancelled (superseded) load writes nothing, not even a failure, also when its
                // block caught the cancellation itself.
                ensureActive()
                target.value = UiState.Failed(e.displayMessage())
            }
        }
    }

    /**
     * 下拉刷新（覆盖式）：保留现有 Success 数据，不切换到 Loading；刷新中由 refreshing 显示进度。
     * 失败且当前没数据时才落 Failed，否则静默失败保留旧数据。
     */
    protected fun <T> refresh(
        target: MutableState<UiState<T>>,
        emptyCheck: (T) -> Boolean = { false },
        emptyHint: String = "",
        block: suspend () -> T,
    ) {
        viewModelScope.launch {
            refreshing.value = true
            try {
                val data = block()
                target.value = if (emptyCheck(data)) UiState.Empty(emptyHint) else UiState.Success(data)
            } catch (e: Exception) {
                // Only a Success state survives a failed refresh; Loading, Empty or an earlier
                // Failed is replaced by Failed with the new message.
                if (target.value !is UiState.Success) target.value = UiState.Failed(e.displayMessage())
            } finally {
                refreshing.value = false
            }
        }
    }

    /**
     * 写操作：成功 Toast 并走 [onSuccess]，失败只 Toast。
     */
    protected fun action(successMessage: String, onSuccess: (() -> Unit)? = null, block: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                block()
                toast.value = successMessage
                // This runs after the toast is set and inside the try, so if onSuccess throws, the
                // error message overwrites the success toast.
                onSuccess?.invoke()
            } catch (e: Exception) {
                toast.value = e.displayMessage()
            }
        }
    }

    fun clearToast() { toast.value = "" }
}
