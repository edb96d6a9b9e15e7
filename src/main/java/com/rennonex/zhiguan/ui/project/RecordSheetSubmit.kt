/*
 * Submits one inspection record built from an item and the form states, and reports the outcome
 * through the toast state. On success it shows a confirmation, waits, then calls onDone. On any
 * Exception it shows the error's display message and skips onDone. busy is reset to false on every
 * path.
 */
package com.rennonex.zhiguan.ui.project

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

import com.rennonex.zhiguan.data.remote.InspectionItem
import com.rennonex.zhiguan.data.remote.InspectionRecordPayload
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos

private suspend fun RecordSheetSubmit(
    projectId: String,
    item: InspectionItem,
    onDone: () -> Unit,
    value: MutableState<String>,
    unit: MutableState<String>,
    finding: MutableState<String>,
    result: MutableState<String>,
    toast: MutableState<String>,
    busy: MutableState<Boolean>,
) {
    try {
        // Blank value, unit and finding are sent as null, so "  " becomes null. A null name or
        // code is sent as an empty string, and result is sent as typed.
        Repos.Inspection.createRecord(
            InspectionRecordPayload(
                projectId = projectId,
                itemName = item.itemName ?: "",
                itemCode = item.itemCode ?: "",
                method = item.method,
                standardRef = item.standardRef,
                measurementValue = value.value.takeIf { it.isNotBlank() },
                measurementUnit = unit.value.takeIf { it.isNotBlank() },
                finding = finding.value.takeIf { it.isNotBlank() },
                result = result.value,
            ),
        )
        toast.value = "检验记录已提交"
        // The 600 ms pause keeps the confirmation toast visible before onDone runs.
        delay(600)
        onDone()
    } catch (e: Exception) {
        toast.value = e.displayMessage()
    } finally { busy.value = false }
}
