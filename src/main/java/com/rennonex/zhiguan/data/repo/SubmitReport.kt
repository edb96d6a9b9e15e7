/*
 * Submits the inspection report with this id through Repos.api.
 */
package com.rennonex.zhiguan.data.repo

suspend fun submitReport(id: String) = Repos.api.submitInspectionReport(id)
