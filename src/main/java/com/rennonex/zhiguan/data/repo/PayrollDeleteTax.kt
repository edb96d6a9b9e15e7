package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.ApiResponse

// 删除专项扣除
suspend fun payrollDeleteTax(id: String): ApiResponse<Any?> =
    Repos.api.deleteTaxDeduction(id)
