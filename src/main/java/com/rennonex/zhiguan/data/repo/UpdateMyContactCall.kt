/*
 * Trims each contact field and turns blank results into null before building the payload, so "  "
 * becomes null and " Ann " becomes "Ann".
 */
package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.EmployeeContactPayload

internal suspend fun updateMyContactCall(name: String?, phone: String?, email: String?) = Repos.api.updateMyContact(
    EmployeeContactPayload(name = name?.trim()?.takeIf { it.isNotBlank() }, phone = phone?.trim()?.takeIf { it.isNotBlank() }, email = email?.trim()?.takeIf { it.isNotBlank() })
)
