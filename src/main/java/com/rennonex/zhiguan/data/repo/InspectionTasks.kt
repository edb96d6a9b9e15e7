package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.ApiResponse
import com.rennonex.zhiguan.data.remote.InspectionTask
import com.rennonex.zhiguan.data.remote.PageResult

/** 巡检任务（分页，按状态与指派人过滤）。 */
suspend fun inspectionTasks(page: Int, size: Int, status: String?, assignedTo: String?): ApiResponse<PageResult<InspectionTask>> =
    Repos.api.inspectionTasks(page, size, null, status, null, assignedTo)
