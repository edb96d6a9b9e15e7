/*
 * Pairs a task id with its data, already encoded as a JSON string; the signature defaults to null.
 */
package com.rennonex.zhiguan.data.remote

data class RawAppendBody(
    val taskId: String,
    val dataJson: String,
    val signature: String? = null
)
