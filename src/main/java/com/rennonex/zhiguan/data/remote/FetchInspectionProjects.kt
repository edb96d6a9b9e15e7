/*
 * Searches inspection projects by keyword and requests only page 1 with up to 50 entries.
 */
package com.rennonex.zhiguan.data.remote

import com.rennonex.zhiguan.data.repo.Repos

/**
 * Unlike the other helpers, a blank keyword is passed on as given, not turned into null.
 */
suspend fun fetchInspectionProjects(keyword: String) =
    Repos.api.inspectionProjects(1, 50, keyword, null)
