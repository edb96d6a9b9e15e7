/*
 * Loads the inspection dashboard from the shared API client; it takes no filters.
 */
package com.rennonex.zhiguan.data.remote

import com.rennonex.zhiguan.data.repo.Repos

suspend fun fetchInspectionDashboard() = Repos.api.inspectionDashboard()
