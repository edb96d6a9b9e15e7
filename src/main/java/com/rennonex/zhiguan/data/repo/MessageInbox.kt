package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.ApiResponse
import com.rennonex.zhiguan.data.remote.InboxMessage
import com.rennonex.zhiguan.data.remote.PageResult

/** 消息收件箱（分页，按分类与已读标记过滤）。 */
suspend fun messageInbox(page: Int, size: Int, category: String?, readFlag: String?): ApiResponse<PageResult<InboxMessage>> =
    Repos.api.inbox(page, size, category, readFlag, null)
