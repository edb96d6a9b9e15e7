/*
 * Carries an employee's days, work hours and daily rate for one project and month; every field
 * defaults to null.
 */
package com.rennonex.zhiguan.data.remote

data class ProjectWorkHourRecord(
    val projectId: String? = null,
    val employeeId: String? = null,
    val month: String? = null,
    val days: Double? = null,
    val workHours: Double? = null,
    val dailyRate: Double? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null
)
