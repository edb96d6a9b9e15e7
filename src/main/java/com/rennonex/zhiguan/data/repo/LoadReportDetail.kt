/*
 * Fetches a single inspection report by id through Repos.api.
 */
package com.rennonex.zhiguan.data.repo

suspend fun loadReportDetail(id: String) = Repos.api.inspectionReport(id)
