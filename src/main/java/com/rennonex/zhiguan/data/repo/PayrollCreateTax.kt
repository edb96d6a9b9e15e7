package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.ApiResponse
import com.rennonex.zhiguan.data.remote.TaxDeductionPayload
import com.rennonex.zhiguan.data.remote.TaxDeductionRecord

// 专项扣除创建
suspend fun payrollCreateTax(body: TaxDeductionPayload): ApiResponse<TaxDeductionRecord> =
    Repos.api.createTaxDeduction(body)
