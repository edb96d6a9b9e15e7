/*
 * Packages a coroutine scope, a navigation controller and eight state holders as a zero-argument
 * function.
 */
package com.rennonex.zhiguan.ui.apply

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

// Deferred action of the public fees form; forwards its captured screen state.
class PublicFeesCreateAction(
    val scope: CoroutineScope,
    val state: MutableState<*>,
    val nav: NavHostController,
    val state1: MutableState<*>,
    val state2: MutableState<*>,
    val state3: MutableState<*>,
    val state4: MutableState<*>,
    val state5: MutableState<*>,
    val state6: MutableState<*>,
    val state7: MutableState<*>
) : () -> Any? {
    override fun invoke(): Any? {
        // Calling it yields another instance with identical references and does no other work, so
        // the Any? result is never null.
        return PublicFeesCreateAction(scope, state, nav, state1, state2, state3, state4, state5, state6, state7)
    }
}
