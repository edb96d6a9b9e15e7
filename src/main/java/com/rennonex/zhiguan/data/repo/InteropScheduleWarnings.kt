package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.ApiResponse
import com.rennonex.zhiguan.data.remote.PageResult
import com.rennonex.zhiguan.data.remote.ProjectScheduleWarning

/** 项目进度预警（分页，后端按 projectId 过滤）。 */
suspend fun interopScheduleWarnings(projectId: String): ApiResponse<PageResult<ProjectScheduleWarning>> =
    Repos.api.interopScheduleWarnings(1, 20, projectId, null)
