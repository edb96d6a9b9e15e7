package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.ApiResponse
import com.rennonex.zhiguan.data.remote.PageResult
import com.rennonex.zhiguan.data.remote.ProjectCostRecord

/** 项目成本摘要：取第一页的一条。 */
suspend fun interopProjectCost(projectId: String): ApiResponse<PageResult<ProjectCostRecord>> =
    Repos.api.interopProjectCosts(projectId = projectId, page = 1, size = 1)
