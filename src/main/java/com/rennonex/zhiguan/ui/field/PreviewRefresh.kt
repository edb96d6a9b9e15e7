/*
 * Sends the current field values for a task to Repos.Testing.preview, stores the returned preview
 * and reports the outcome through toastState. Only the reset of busyState happens here, in
 * finally, so it runs on success and on any caught exception.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.rennonex.zhiguan.data.remote.RawDataPreview
import com.rennonex.zhiguan.data.remote.RawDataTemplateField
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos

/** 按当前字段值请求预判，结果写回 previewState，结束时清除 busy */
suspend fun refreshPreview(
    taskId: String,
    fields: List<RawDataTemplateField>,
    values: SnapshotStateMap<String, String>,
    previewState: MutableState<RawDataPreview?>,
    toastState: MutableState<String>,
    busyState: MutableState<Boolean>) {
    try {
        val p = Repos.Testing.preview(taskId, buildJson(fields, values))
        previewState.value = p
        toastState.value = "预判已刷新"
    } catch (e: Exception) {
        // On failure previewState keeps its previous value.
        toastState.value = e.displayMessage()
    } finally {
        busyState.value = false
    }
}
