/*
 * Forwards the project id and work-hour body unchanged to Repos.api.createWorkHour.
 */
package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.WorkHourBody

internal suspend fun createWorkHourCall(projectId: String, body: WorkHourBody) = Repos.api.createWorkHour(projectId, body)
