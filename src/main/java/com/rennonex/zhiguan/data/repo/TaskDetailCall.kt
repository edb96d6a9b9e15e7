/*
 * Passes the task id straight to Repos.api.taskDetail and returns its result.
 */
package com.rennonex.zhiguan.data.repo

internal suspend fun taskDetailCall(taskId: String) = Repos.api.taskDetail(taskId)
