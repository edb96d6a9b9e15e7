package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.ApiResponse
import com.rennonex.zhiguan.data.remote.WorkflowTask

/**
 * Wraps the one candidate in a list, e.g. "u1" becomes ["u1"].
 */
object Todo {
    /** 加签(指定候选审批人) */
    suspend fun addSign(taskId: String, candidate: String): ApiResponse<WorkflowTask> =
        api.addSignTask(taskId, mapOf("candidateUsers" to listOf(candidate)))
}
