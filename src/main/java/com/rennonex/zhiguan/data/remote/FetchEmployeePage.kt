package com.rennonex.zhiguan.data.remote

import com.rennonex.zhiguan.data.repo.Repos

/** Blank keyword and status filters are sent as null. */
suspend fun fetchEmployeePage(page: Int, size: Int, keyword: String?, status: String?) =
    Repos.api.employees(page, size, keyword.takeIf { !it.isNullOrBlank() }, null, status.takeIf { !it.isNullOrBlank() })
