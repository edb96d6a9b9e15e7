package com.rennonex.zhiguan.data.remote

/**
 * Takes no filters or paging, so each call asks for the whole overview.
 */
suspend fun fetchHazardOverview() = Repos.api.hazardOverview()
