package com.rennonex.zhiguan.ui.todo

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos

private suspend fun completeTodo(
    id: String,
    remark: MutableState<String>,
    toast: MutableState<String>,
    showRemark: MutableState<Boolean>,
    reload: MutableIntState,
    busy: MutableState<Boolean>,
) {
    try {
        Repos.Todo.complete(id, remark.value)
        toast.value = "待办已完成"
        showRemark.value = false
        reload.intValue++
    } catch (e: Exception) {
        toast.value = e.displayMessage()
    } finally {
        // Busy is cleared whether completion succeeded or failed.
        busy.value = false
    }
}
