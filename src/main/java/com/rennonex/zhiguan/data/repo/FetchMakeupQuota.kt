/*
 * Requests an employee's makeup quota for one month, passing both arguments directly to the API
 * client.
 */
package com.rennonex.zhiguan.data.repo

suspend fun fetchMakeupQuota(employeeId: String, month: String) = Repos.api.makeupQuota(employeeId, month)
