package com.rennonex.zhiguan.data.remote

/**
 * 提报支出单请求体。
 */
data class ExpenseCreatePayload(
    val employeeId: String,
    val category: String? = null,
    val projectId: String? = null,
    val contractId: String? = null,
    val amount: Double,
    val reason: String? = null,
    /** 默认 "ZHIGUAN_FM" */
    val subProductCode: String? = "ZHIGUAN_FM",
    /** 附件列表（可选） */
    val attachments: List<String>? = null,
)
