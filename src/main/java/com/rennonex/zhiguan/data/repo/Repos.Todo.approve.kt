package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.ApiResponse
import com.rennonex.zhiguan.data.remote.WorkflowTask

/**
 * The comment key is always sent, with a null value when blank.
 */
object Todo {
    /** 审批通过(空白意见按 null 提交) */
    suspend fun approve(taskId: String, comment: String?): ApiResponse<WorkflowTask> =
        api.completeTask(taskId, mapOf("comment" to (if (comment.isNullOrBlank()) null else comment)))
}
