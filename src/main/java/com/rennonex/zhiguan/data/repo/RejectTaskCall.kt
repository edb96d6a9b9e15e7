/*
 * Wraps the comment in a one-entry map keyed "comment" before calling rejectTask.
 */
package com.rennonex.zhiguan.data.repo

internal suspend fun rejectTaskCall(taskId: String, comment: String) =
    Repos.api.rejectTask(taskId, mapOf("comment" to comment))
