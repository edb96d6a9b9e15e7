package com.rennonex.zhiguan.data.remote

/**
 * Takes no filters or paging, so each call asks for the whole dashboard.
 */
suspend fun fetchInspectionDashboard() = Repos.api.inspectionDashboard()
