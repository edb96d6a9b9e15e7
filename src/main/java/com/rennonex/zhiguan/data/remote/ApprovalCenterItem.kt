package com.rennonex.zhiguan.data.remote

/** One row of the approvals center: a workflow task, or an instance the user started. */
data class ApprovalCenterItem(
    val id: String? = null,
    val instanceId: String? = null,
    val workflowName: String? = null,
    val workflowCode: String? = null,
    val businessType: String? = null,
    val nodeName: String? = null,
    val initiator: String? = null,
    val status: String? = null,
    val priority: String? = null,
    val createdAt: String? = null,
    val completedAt: String? = null,
    val dueDate: String? = null,
)
