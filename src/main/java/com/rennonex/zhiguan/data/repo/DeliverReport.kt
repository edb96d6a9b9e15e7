/*
 * Delivers the inspection report with this id through Repos.api.
 */
package com.rennonex.zhiguan.data.repo

suspend fun deliverReport(id: String) = Repos.api.deliverInspectionReport(id)
