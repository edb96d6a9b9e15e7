/*
 * Carries one history entry listed in WorkflowTaskDetail; all fields nullable, defaulting to null.
 */
package com.rennonex.zhiguan.data.remote

data class WorkflowTaskHistory(
    val id: String? = null,
    val operator: String? = null,
    val action: String? = null,
    val comment: String? = null,
    val createdAt: String? = null
)
