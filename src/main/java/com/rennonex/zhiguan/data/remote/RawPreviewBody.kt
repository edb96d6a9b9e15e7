/*
 * Carries a task id and a data JSON string; both are required and non-null.
 */
package com.rennonex.zhiguan.data.remote

data class RawPreviewBody(
    val taskId: String,
    val dataJson: String
)
