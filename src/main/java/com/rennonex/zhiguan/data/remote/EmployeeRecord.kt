/*
 * Holds one employee's profile as plain values. Every field is nullable and defaults to null, so a
 * record can be built from only the fields that are present.
 */
package com.rennonex.zhiguan.data.remote

data class EmployeeRecord(
    val id: String? = null,
    val employeeNo: String? = null,
    val name: String? = null,
    val orgId: String? = null,
    val orgName: String? = null,
    val positionId: String? = null,
    val positionName: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val hireDate: String? = null,
    val employmentType: String? = null,
    val workLocation: String? = null,
    val title: String? = null,
    val education: String? = null,
    val status: String? = null,
    val accountStatus: String? = null,
    val photoUrl: String? = null,
    val directManagerId: String? = null,
    val username: String? = null,
    val gender: String? = null,
    val siteAreaName: String? = null,
    val standardHours: Number? = null,
    val lastLoginAt: String? = null
)
