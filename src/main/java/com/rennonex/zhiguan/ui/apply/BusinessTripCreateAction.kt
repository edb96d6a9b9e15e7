/*
 * Packages a coroutine scope, a navigation controller and six state holders as a zero-argument
 * function; calling it neither reads nor writes them.
 */
package com.rennonex.zhiguan.ui.apply

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

// Deferred action of the business trip form; forwards its captured screen state.
class BusinessTripCreateAction(
    val scope: CoroutineScope,
    val state: MutableState<*>,
    val nav: NavHostController,
    val state1: MutableState<*>,
    val state2: MutableState<*>,
    val state3: MutableState<*>,
    val state4: MutableState<*>,
    val state5: MutableState<*>
) : () -> Any? {
    override fun invoke(): Any? {
        // The result is a new instance holding the very same references.
        return BusinessTripCreateAction(scope, state, nav, state1, state2, state3, state4, state5)
    }
}
