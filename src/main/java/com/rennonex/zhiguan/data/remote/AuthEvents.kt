/*
 * Broadcasts a login-expired signal through one shared flow that any collector can observe.
 */
package com.rennonex.zhiguan.data.remote

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * 全局鉴权事件：登录失效时发出。
 *
 * 使用 [MutableSharedFlow]（无回放、缓冲容量 1）。
 */
object AuthEvents {
    /**
     * Without replay, late collectors miss past signals; one buffer slot lets tryEmit succeed once
     * while collectors lag.
     */
    val expired: MutableSharedFlow<Unit> = MutableSharedFlow(
        replay = 0,
        extraBufferCapacity = 1,
    )
}
