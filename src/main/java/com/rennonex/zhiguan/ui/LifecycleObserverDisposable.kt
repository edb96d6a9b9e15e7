/*
 * Returned from a Compose DisposableEffect so that, when the effect is disposed, the given
 * observer is removed from the owner's lifecycle.
 */
package com.rennonex.zhiguan.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** 释放时从生命周期上移除观察者。 */
class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
