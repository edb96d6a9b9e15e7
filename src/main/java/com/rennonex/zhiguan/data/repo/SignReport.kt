/*
 * Signs the inspection report with this id through Repos.api.
 */
package com.rennonex.zhiguan.data.repo

suspend fun signReport(id: String) = Repos.api.signInspectionReport(id)
