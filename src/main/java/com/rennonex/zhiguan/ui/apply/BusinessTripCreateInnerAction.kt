/*
 * Packages a coroutine scope, a navigation controller and nine state holders as a zero-argument
 * function; each call only builds another instance, so nothing is launched, navigated or changed.
 */
package com.rennonex.zhiguan.ui.apply

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

// Deferred action nested deeper in the business trip form; forwards its captured screen state.
class BusinessTripCreateInnerAction(
    val scope: CoroutineScope,
    val state: MutableState<*>,
    val nav: NavHostController,
    val state1: MutableState<*>,
    val state2: MutableState<*>,
    val state3: MutableState<*>,
    val state4: MutableState<*>,
    val state5: MutableState<*>,
    val state6: MutableState<*>,
    val state7: MutableState<*>,
    val state8: MutableState<*>
) : () -> Any? {
    override fun invoke(): Any? {
        // The copy shares every reference with the receiver, passed in the same constructor order.
        return BusinessTripCreateInnerAction(scope, state, nav, state1, state2, state3, state4, state5, state6, state7, state8)
    }
}
