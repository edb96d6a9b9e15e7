/*
 * Queries one employee's performance with fixed 1 and 50; a blank period becomes null.
 */
package com.rennonex.zhiguan.data.repo

suspend fun loadMyPerformance(period: String, employeeId: String) = Repos.api.employeePerformance(1, 50, period.ifBlank { null }, employeeId)
