/*
 * Approves the inspection report with this id through Repos.api.
 */
package com.rennonex.zhiguan.data.repo

suspend fun approveReport(id: String) = Repos.api.approveInspectionReport(id)
