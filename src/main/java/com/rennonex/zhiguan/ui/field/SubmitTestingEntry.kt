/*
 * Appends the values entered for a task's template fields to the testing repository as one
 * submission, then closes the entry screen with a success toast. If anything throws, the screen
 * stays open and the toast shows the error.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.remote.RawDataTemplateField
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos

internal suspend fun submitTestingEntry(
    taskId: String,
    fields: List<RawDataTemplateField>,
    values: SnapshotStateMap<String, String>,
    nav: NavHostController,
    toast: MutableState<String>,
    busy: MutableState<Boolean>
) {
    try {
        // The payload is built from the template fields and the values map as they stand when this
        // line runs.
        Repos.Testing.append(taskId, buildJson(fields, values))
        toast.value = "检测数据已提交"
        // Reached only after a successful append, so a failed submit keeps the user's input on
        // screen.
        nav.popBackStack()
    } catch (e: Exception) {
        toast.value = e.displayMessage()
    } finally {
        // Clears busy on every path so the caller can allow another submit.
        busy.value = false
    }
}
