/*
 * Holds a reduced view of an employee: number, name, organisation, position, phone and email.
 * Every field is nullable and defaults to null.
 */
package com.rennonex.zhiguan.data.remote

data class EmployeeLite(
    val id: String? = null,
    val employeeNo: String? = null,
    val name: String? = null,
    val orgName: String? = null,
    val positionName: String? = null,
    val phone: String? = null,
    val email: String? = null
)
