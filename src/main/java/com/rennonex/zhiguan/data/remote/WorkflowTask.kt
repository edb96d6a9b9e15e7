package com.rennonex.zhiguan.data.remote

import com.google.gson.JsonObject

/** 待办任务 */
data class WorkflowTask(
    val id: String? = null,
    val instanceId: String? = null,
    val workflowName: String? = null,
    val workflowCode: String? = null,
    val nodeName: String? = null,
    val initiator: String? = null,
    val initiatorName: String? = null,
    val assignee: String? = null,
    val status: String? = null,
    val businessLine: String? = null,
    val businessKey: String? = null,
    val createdAt: String? = null,
    val dueDate: String? = null,
    val formData: JsonObject? = null
)
