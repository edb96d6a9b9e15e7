/*
 * Asks the testing repository to start the task, then shows a success toast and opens that task's
 * entry screen. If either step throws, the toast shows the exception's display message instead.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.remote.TestingTask
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos

internal suspend fun startTestingTask(
    task: TestingTask,
    nav: NavHostController,
    toast: MutableState<String>,
    starting: MutableState<String>
) {
    try {
        Repos.Testing.startTask(task.id.orEmpty())
        toast.value = "已开始检测"
        nav.navigate("testing_entry/${task.id}")
    } catch (e: Exception) {
        toast.value = e.displayMessage()
    } finally {
        // Runs on success and failure alike, so the caller's starting marker is always reset to an
        // empty string.
        starting.value = ""
    }
}
