/*
 * Pairs an optional task with an optional list of raw data entries.
 */
package com.rennonex.zhiguan.data.remote

data class TaskTraceNode(
    val task: TestingTask? = null,
    val rawDatas: List<RawDataLite>? = null
)
