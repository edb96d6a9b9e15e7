package com.rennonex.zhiguan.data.remote

/**
 * 验收任务 DTO
 */
data class InspectionTask(
    val id: String? = null,
    val projectId: String? = null,
    val taskNo: String? = null,
    val taskName: String? = null,
    val itemId: String? = null,
    val itemName: String? = null,
    val assignedTo: String? = null,
    val assignedAt: String? = null,
    val status: String? = null,
    val startTime: String? = null,
    val endTime: String? = null,
    val dueDate: String? = null,
    val remark: String? = null,
    val ncrBlocked: Boolean? = null,
    val ncrNos: String? = null,
)
