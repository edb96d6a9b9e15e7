package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.ApiResponse
import com.rennonex.zhiguan.data.remote.PageResult
import com.rennonex.zhiguan.data.remote.TestingTask

/**
 * Requests page 1 with size 1, so the item list is not the count.
 */
object Testing {
    /** 某状态下的任务总数(只取第一页一条) */
    suspend fun taskCount(status: String): ApiResponse<PageResult<TestingTask>> =
        api.testingTasks(1, 1, null, status)
}
