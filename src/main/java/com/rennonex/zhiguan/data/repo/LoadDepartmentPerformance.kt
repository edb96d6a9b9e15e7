/*
 * Queries department performance with fixed 1 and 50; a blank period becomes null.
 */
package com.rennonex.zhiguan.data.repo

suspend fun loadDepartmentPerformance(period: String) = Repos.api.departmentPerformance(1, 50, period.ifBlank { null }, null)
