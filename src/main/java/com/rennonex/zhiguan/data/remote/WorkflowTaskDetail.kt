package com.rennonex.zhiguan.data.remote

/** 审批详情 */
data class WorkflowTaskDetail(
    val task: WorkflowTask? = null,
    val histories: List<WorkflowTaskHistory>? = null
)
