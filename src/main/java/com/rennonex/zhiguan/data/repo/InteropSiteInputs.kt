package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.ApiResponse
import com.rennonex.zhiguan.data.remote.PageResult
import com.rennonex.zhiguan.data.remote.ProjectSiteInputRecord

/** 项目现场投入（分页）。 */
suspend fun interopSiteInputs(projectId: String): ApiResponse<PageResult<ProjectSiteInputRecord>> =
    Repos.api.interopSiteInputs(projectId = projectId, page = 1, size = 20)
