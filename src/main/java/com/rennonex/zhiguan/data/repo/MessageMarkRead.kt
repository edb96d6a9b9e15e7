package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.ApiResponse
import com.rennonex.zhiguan.data.remote.MarkReadBody

/** 批量标已读。 */
suspend fun messageMarkRead(ids: List<String>): ApiResponse<Any?> =
    Repos.api.markRead(MarkReadBody(ids))
