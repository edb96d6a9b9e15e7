package com.rennonex.zhiguan.data.remote

import com.rennonex.zhiguan.data.repo.Repos

// 隐患状态总览
data class HazardOverview(
    val total: Long? = null,
    val pendingCount: Long? = null,
    val overdueCount: Long? = null,
)

/**
 * Takes no filters or paging, so each call asks for the whole overview.
 */
suspend fun fetchHazardOverview() = Repos.api.hazardOverview()
