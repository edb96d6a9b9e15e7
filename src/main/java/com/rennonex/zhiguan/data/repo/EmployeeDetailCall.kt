/*
 * Invoking passes the id fixed at construction to Repos.api.employee and returns its result.
 */
package com.rennonex.zhiguan.data.repo

internal class EmployeeDetailCall(private val id: String) {
    suspend operator fun invoke() = Repos.api.employee(id)
}
