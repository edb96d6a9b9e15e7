/*
 * Queries appraisal reports with fixed 1 and 50; null or blank status and keyword become null.
 */
package com.rennonex.zhiguan.data.repo

suspend fun loadAppraisalReportPage(status: String?, keyword: String?) = Repos.api.appraisalReports(1, 50, status.takeUnless { it.isNullOrBlank() }, keyword.takeUnless { it.isNullOrBlank() })
