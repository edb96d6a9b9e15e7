package com.rennonex.zhiguan.ui.apply

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.remote.LeaveBalanceRecord
import com.rennonex.zhiguan.data.remote.MakeupQuota
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Reading value during composition subscribes the caller to later changes of this state.
 */
public fun expenseScreenLambda181(state: MutableState<String>): String {
    return state.value
}

public fun expenseScreenLambda184(state: MutableState<String>): String {
    return state.value
}

public fun expenseScreenLambda187(state: MutableState<String>): String {
    return state.value
}

public fun expenseScreenLambda190(state: MutableState<String>): String {
    return state.value
}

private fun expenseScreenLambda193(state: MutableState<String>): String {
    return state.value
}

public fun expenseScreenLambda196(state: MutableState<String>): String {
    return state.value
}

private fun expenseScreenLambda199(state: MutableState<String>): String {
    return state.value
}

/**
 * This returns the list held by the state, not a copy made here.
 */
public fun expenseScreenLambda202(state: MutableState<List<String>>): List<String> {
    return state.value
}

private fun expenseScreenLambda205(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * This is the only Boolean setter for the expense form. It stores the value as given, so passing
 * false clears the flag as readily as true sets it.
 */
public fun expenseScreenLambda206(state: MutableState<Boolean>, `value`: Boolean): Unit {
    // Writing to a MutableState makes Compose recompose the code that reads it, so this one
    // assignment updates the screen.
    state.value = `value`
    return Unit
}

private fun expenseScreenLambda208(state: MutableState<String>): String {
    return state.value
}

// Marks the expense form as submitting, then sends it in the background.
private fun expenseScreenLambda214Lambda213Lambda212(scope: CoroutineScope, state: MutableState<Boolean>,
        controller: NavHostController, state1: MutableState<String>, state2: MutableState<String>,
        state3: MutableState<String>, state4: MutableState<String>, state5: MutableState<String>,
        state6: MutableState<List<String>>, state7: MutableState<String>): Unit {
    // The flag is set before the launch, so it is already true by the time the coroutine starts.
    // The same state is passed as the last argument to submitExpense.
    expenseScreenLambda206(state, true)
    // The launch returns at once, so this handler does not wait for the submission. The work is
    // tied to the given scope: if that scope is cancelled, the submission is cancelled with it.
    scope.launch {
        // The argument order must match the parameters of submitExpense exactly. Swapping two of
        // the string states still compiles but sends the wrong fields.
        submitExpense(controller, state1, state2, state3, state4, state5, state6, state7, state)
    }
    return Unit
}

private fun leaveScreenLambda3(state: MutableState<String>, `value`: String): Unit {
    state.value = `value`
    return Unit
}

private fun leaveScreenLambda6(state: MutableState<String>, `value`: String): Unit {
    state.value = `value`
    return Unit
}

private fun leaveScreenLambda9(state: MutableState<String>, `value`: String): Unit {
    state.value = `value`
    return Unit
}

private fun leaveScreenLambda12(state: MutableState<String>, `value`: String): Unit {
    state.value = `value`
    return Unit
}

private fun leaveScreenLambda15(state: MutableState<String>, `value`: String): Unit {
    state.value = `value`
    return Unit
}

private fun leaveScreenLambda18(state: MutableState<String>, `value`: String): Unit {
    state.value = `value`
    return Unit
}

/**
 * The whole list is replaced in one assignment. An empty list is stored as-is.
 */
private fun leaveScreenLambda21(state: MutableState<List<String>>, `value`: List<String>): Unit {
    state.value = `value`
    return Unit
}

private fun leaveScreenLambda24(state: MutableState<String>, `value`: String): Unit {
    state.value = `value`
    return Unit
}

/**
 * A null value is stored unchanged, which leaves no leave balance record selected.
 */
private fun leaveScreenLambda27(state: MutableState<LeaveBalanceRecord?>,
        `value`: LeaveBalanceRecord?): Unit {
    state.value = `value`
    return Unit
}

/**
 * The input is stored without trimming or checks, so empty or blank text is kept too.
 */
public fun leaveScreenLambda33(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun overtimeScreenLambda43(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun overtimeScreenLambda46(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun overtimeScreenLambda49(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun overtimeScreenLambda52(state: MutableState<List<String>>, `it`: List<String>): Unit {
    state.value = `it`
    return Unit
}

public fun overtimeScreenLambda58(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun punchFixScreenLambda67(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun punchFixScreenLambda70(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun punchFixScreenLambda73(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun punchFixScreenLambda76(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun punchFixScreenLambda79(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun punchFixScreenLambda82(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun punchFixScreenLambda85(state: MutableState<List<String>>, `it`: List<String>): Unit {
    state.value = `it`
    return Unit
}

/**
 * A null value is stored unchanged, which leaves no makeup quota selected.
 */
private fun punchFixScreenLambda88(state: MutableState<MakeupQuota?>, `it`: MakeupQuota?): Unit {
    state.value = `it`
    return Unit
}

public fun punchFixScreenLambda94(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun tripScreenLambda104(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun tripScreenLambda107(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun tripScreenLambda110(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun tripScreenLambda113(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun tripScreenLambda116(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun tripScreenLambda119(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun tripScreenLambda122(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun tripScreenLambda125(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun tripScreenLambda128(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

public fun tripScreenLambda134(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun outTripScreenLambda143(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun outTripScreenLambda146(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun outTripScreenLambda149(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun outTripScreenLambda152(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun outTripScreenLambda155(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun outTripScreenLambda158(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun outTripScreenLambda161(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun outTripScreenLambda164(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun outTripScreenLambda167(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

public fun outTripScreenLambda173(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun expenseScreenLambda182(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun expenseScreenLambda185(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun expenseScreenLambda188(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun expenseScreenLambda191(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun expenseScreenLambda194(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun expenseScreenLambda197(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun expenseScreenLambda200(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}

private fun expenseScreenLambda203(state: MutableState<List<String>>, `it`: List<String>): Unit {
    state.value = `it`
    return Unit
}

/**
 * The text is stored exactly as received, and empty input is accepted.
 */
public fun expenseScreenLambda209(state: MutableState<String>, `it`: String): Unit {
    state.value = `it`
    return Unit
}
