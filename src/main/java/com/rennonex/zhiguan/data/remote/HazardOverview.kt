package com.rennonex.zhiguan.data.remote

// 隐患状态总览
data class HazardOverview(
    val total: Long? = null,
    val pendingCount: Long? = null,
    val overdueCount: Long? = null,
)
