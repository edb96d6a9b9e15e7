/*
 * Sends one work-hour entry for the selected project through the repository, then updates the
 * caller's Compose state. On success it shows a toast, closes the new-entry form, clears the
 * description and bumps the reload counter; on failure it shows a friendly error toast.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.rennonex.zhiguan.data.remote.WorkHourBody
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.kit.friendlyMessage

private suspend fun submitWorkHour(
    selectedProject: ProjectOption,
    hours: Double,
    workDateState: MutableState<String>,
    workTypeState: MutableState<String>,
    descriptionState: MutableState<String>,
    toast: MutableState<String?>,
    showNew: MutableState<Boolean>,
    reload: MutableIntState,
    busy: MutableState<Boolean>
) {
    try {
        Repos.WorkHour.create(
            selectedProject.id,
            WorkHourBody(
                employeeId = Repos.employeeId(),
                workDate = workDateState.value.trim(),
                hours = hours,
                workType = workTypeState.value,
                description = descriptionState.value.ifBlank { null }
            )
        )
        toast.value = "工时已提交"
        showNew.value = false
        descriptionState.value = ""
        // A new counter value lets readers of reload see that data changed.
        reload.intValue = reload.intValue + 1
    } catch (e: Exception) {
        toast.value = e.friendlyMessage("工时填报")
    } finally {
        // Runs after success, error or cancellation, so busy is always reset.
        busy.value = false
    }
}
