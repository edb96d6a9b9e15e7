/*
 * Loads the inspection items for one project with a single request.
 */
package com.rennonex.zhiguan.data.remote

import com.rennonex.zhiguan.data.repo.Repos

/**
 * Always requests page 1 with size 100, so at most the first 100 items come back.
 */
suspend fun fetchInspectionItems(projectId: String) = Repos.api.inspectionItems(1, 100, projectId, null)
