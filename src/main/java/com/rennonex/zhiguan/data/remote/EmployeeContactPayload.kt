/*
 * Groups an employee's contact details. Only name has a default, so callers must pass phone and
 * email, even if they pass null.
 */
package com.rennonex.zhiguan.data.remote

data class EmployeeContactPayload(
    val name: String? = null,
    val phone: String?,
    val email: String?
)
