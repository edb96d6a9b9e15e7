package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.ApiResponse
import com.rennonex.zhiguan.data.remote.RawDataTemplate

object Testing {
    /**
     * Each call goes to api.rawDataTemplate; nothing is cached here.
     */
    suspend fun template(taskId: String): ApiResponse<RawDataTemplate> =
        api.rawDataTemplate(taskId)
}
