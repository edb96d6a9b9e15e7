/*
 * Holds the pending-sign list as a StateFlow. The list is filled once when the model is created,
 * and the factory lets the model be built with its SignDeps.
 */
package com.rennonex.zhiguan.ui.sign

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.rennonex.zhiguan.data.remote.PendingSignDoc
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** 在线电签列表：创建时读取一次待签文件；读取失败时列表保持为空。 */
class SignatureViewModel(private val d: SignDeps) : ViewModel() {
    /**
     * Starts empty, which is also what the UI keeps after a failed load.
     */
    private val _docs = MutableStateFlow<List<PendingSignDoc>>(emptyList())
    val docs: StateFlow<List<PendingSignDoc>> = _docs

    init {
        viewModelScope.launch {
            // A failure is swallowed and no retry is made.
            runCatching { d.sign.pending() }.onSuccess { _docs.value = it }
        }
    }

    companion object {
        /**
         * Needed because the constructor takes SignDeps, which the default factory cannot supply.
         */
        fun factory(d: SignDeps): ViewModelProvider.Factory = viewModelFactory {
            initializer { SignatureViewModel(d) }
        }
    }
}
