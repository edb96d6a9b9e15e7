/*
 * Submits the chosen approval action for a task and reports the outcome through shared Compose
 * state. On success it shows a confirmation, clears the action and bumps the reload counter. On
 * failure it shows the error's message instead.
 */
package com.rennonex.zhiguan.ui.todo

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos

internal suspend fun approvalSubmitAction(
    taskId: String,
    action: MutableState<String>,
    input: MutableState<String>,
    toast: MutableState<String>,
    reload: MutableIntState,
    busy: MutableState<Boolean>,
) {
    try {
        // The action string picks the repository call, and the input text is passed along
        // unchanged.
        when (action.value) {
            "approve" -> Repos.Todo.approve(taskId, input.value)
            "reject" -> Repos.Todo.reject(taskId, input.value)
            "transfer" -> Repos.Todo.transfer(taskId, input.value)
            // Any other action is submitted as an add-sign request
            else -> Repos.Todo.addSign(taskId, input.value)
        }
        toast.value = "提交成功"
        action.value = ""
        // Raising the counter, for example from 3 to 4, gives anything reading it a new value to
        // react to.
        reload.intValue += 1
    } catch (e: Exception) {
        toast.value = e.displayMessage()
    } finally {
        // Busy is cleared whether the call succeeded or threw.
        busy.value = false
    }
}
