package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.ApiResponse
import com.rennonex.zhiguan.data.remote.InboxMessage

/** 消息详情。 */
suspend fun messageDetail(id: String): ApiResponse<InboxMessage> =
    Repos.api.inboxDetail(id)
