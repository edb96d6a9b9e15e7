/*
 * Queries an employee's tax deductions for a year, with fixed 1, 100 and null.
 */
package com.rennonex.zhiguan.data.repo

suspend fun loadPayrollTaxes(employeeId: String, year: Int) = Repos.api.taxDeductions(1, 100, employeeId, year, null)
