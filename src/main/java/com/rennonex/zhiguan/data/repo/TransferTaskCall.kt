/*
 * Sends the new assignee as a one-entry map keyed "toAssignee" to transferTask.
 */
package com.rennonex.zhiguan.data.repo

internal suspend fun transferTaskCall(taskId: String, toAssignee: String) =
    Repos.api.transferTask(taskId, mapOf("toAssignee" to toAssignee))
