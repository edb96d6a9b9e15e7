/*
 * Queries inspection reports with fixed 1 and 50; null or blank status and keyword become null.
 */
package com.rennonex.zhiguan.data.repo

suspend fun loadReportPage(status: String?, keyword: String?) = Repos.api.inspectionReports(1, 50, status.takeUnless { it.isNullOrBlank() }, keyword.takeUnless { it.isNullOrBlank() })
