/*
 * Holds a coroutine scope, a navigation controller, one Double and nine star-projected state
 * holders, whose values can only be read as Any?, behind a zero-argument function.
 */
package com.rennonex.zhiguan.ui.apply

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

// Deferred action of the overtime form; forwards its captured screen state.
class OvertimeCreateAction(
    val scope: CoroutineScope,
    val state: MutableState<*>,
    val value: Double,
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
        // Invoking returns a new instance built from the same fields; no state is touched.
        return OvertimeCreateAction(scope, state, value, nav, state1, state2, state3, state4, state5, state6, state7, state8)
    }
}
