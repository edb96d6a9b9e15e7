package com.rennonex.zhiguan.data.remote

import com.rennonex.zhiguan.data.repo.Repos

/** A blank status filter is sent as null. */
suspend fun fetchExpensePage(page: Int, size: Int, status: String?, employeeId: String?) =
    Repos.api.expenses(page, size, status.takeIf { !it.isNullOrBlank() }, null, employeeId)
