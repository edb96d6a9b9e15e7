/*
 * Turns a blank or empty keyword into null before paging trainings; the final argument is always
 * null.
 */
package com.rennonex.zhiguan.data.repo

internal suspend fun trainingPageCall(page: Int, size: Int, keyword: String?, employeeId: String) =
    Repos.api.trainings(page, size, keyword?.takeIf { it.isNotBlank() }, employeeId, null)
