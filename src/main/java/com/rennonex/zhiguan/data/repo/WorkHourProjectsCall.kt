/*
 * Pages consult projects; a blank keyword becomes null, and the final argument is always null.
 */
package com.rennonex.zhiguan.data.repo

internal suspend fun workHourProjectsCall(page: Int, size: Int, keyword: String?) =
    Repos.api.consultProjects(page, size, keyword?.takeIf { it.isNotBlank() }, null)
