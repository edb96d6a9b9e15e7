package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.ApiResponse
import com.rennonex.zhiguan.data.remote.PageResult
import com.rennonex.zhiguan.data.remote.TestingTask

object Testing {
    /**
     * status may be null; the third argument is always null here.
     */
    suspend fun tasks(page: Int, size: Int, status: String?): ApiResponse<PageResult<TestingTask>> =
        api.testingTasks(page, size, null, status)
}
