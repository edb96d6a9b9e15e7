package com.rennonex.zhiguan.data.remote

/** 申请详情：单据 + 审批节点历史 */
data class MyApplicationDetail(
    val instance: MyApplicationInstance? = null,
    val histories: List<WorkflowTaskHistory>? = null,
)
