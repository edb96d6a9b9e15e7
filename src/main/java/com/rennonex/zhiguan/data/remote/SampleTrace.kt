/*
 * Bundles a sample with its trail entries and task trace nodes, all nullable.
 */
package com.rennonex.zhiguan.data.remote

data class SampleTrace(
    val sample: TestingSample? = null,
    val trails: List<TestingSampleTrail>? = null,
    val tasks: List<TaskTraceNode>? = null
)
