package com.rennonex.zhiguan.data.remote

/** 审核记录 */
data class AuditRecord(
    val id: String? = null,
    val taskId: String? = null,
    val recordNo: String? = null,
    val auditType: String? = null,
    val auditor: String? = null,
    val auditResult: String? = null,
    val auditOpinion: String? = null,
    val auditedAt: String? = null,
    val createdAt: String? = null
)
