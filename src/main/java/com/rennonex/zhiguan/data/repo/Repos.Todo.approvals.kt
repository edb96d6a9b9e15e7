package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.ApiResponse
import com.rennonex.zhiguan.data.remote.ApprovalCenterItem
import com.rennonex.zhiguan.data.remote.PageResult

/**
 * Argument order is type, page, size, an always-null slot, then keyword.
 */
object Todo {
    /** 审批中心列表:按类型分页,可带关键字 */
    suspend fun approvals(
        type: String, page: Int, size: Int, keyword: String?,
    ): ApiResponse<PageResult<ApprovalCenterItem>> =
        api.approvalCenter(type, page, size, null, keyword)
}
