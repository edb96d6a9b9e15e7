package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.ApiResponse
import com.rennonex.zhiguan.data.remote.UnreadCount

/** 未读消息条数。 */
suspend fun messageUnreadCount(): ApiResponse<UnreadCount> =
    Repos.api.unreadCount()
