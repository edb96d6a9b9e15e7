package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.ApiResponse
import com.rennonex.zhiguan.data.remote.PageResult
import com.rennonex.zhiguan.data.remote.ProjectWorkHourRecord

/** 项目工时（分页，按月份过滤）。 */
suspend fun interopWorkHours(projectId: String, month: String): ApiResponse<PageResult<ProjectWorkHourRecord>> =
    Repos.api.interopWorkHours(projectId = projectId, page = 1, size = 50, month = month)
