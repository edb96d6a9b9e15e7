package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.ApiResponse
import com.rennonex.zhiguan.data.remote.MyApplicationDetail

/**
 * Takes an instance id, not a task id like the other calls.
 */
object Todo {
    /** 申报详情 */
    suspend fun applicationDetail(instanceId: String): ApiResponse<MyApplicationDetail> =
        api.applicationDetail(instanceId)
}
