/*
 * Submits a task's audit verdict, opinion and attachment list as one map body.
 */
package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.Fmt

/**
 * The body also carries a fixed mobile channel and local client time.
 */
suspend fun auditSubmit(taskId: String, auditResult: String, auditOpinion: String, attachments: List<String>) =
    Repos.api.submitAuditRecord(taskId, mapOf(
        "auditResult" to auditResult,
        "auditOpinion" to auditOpinion,
        "attachments" to attachments,
        "sourceChannel" to "mobile",
        "clientTime" to Fmt.localIso()))
