/*
 * Packages a coroutine scope, a navigation controller, a Boolean, two Doubles and eight state
 * holders as a zero-argument function whose invocation only constructs a copy.
 */
package com.rennonex.zhiguan.ui.apply

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

// Deferred action of the public fees form that also carries a flag and two numbers.
class PublicFeesCreateWithValuesAction(
    val scope: CoroutineScope,
    val state: MutableState<*>,
    val flag: Boolean,
    val value1: Double,
    val value2: Double,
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
        // The Boolean and Doubles are copied by value and the rest by reference, in constructor
        // order, so value1 and value2 keep their positions.
        return PublicFeesCreateWithValuesAction(scope, state, flag, value1, value2, nav, state1, state2, state3, state4, state5, state6, state7)
    }
}
