package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.ApiResponse
import com.rennonex.zhiguan.data.remote.EmployeeBankRecord
import com.rennonex.zhiguan.data.remote.PageResult

// 银行卡列表（第 1 页，每页 50 条，仅有效卡）
suspend fun payrollBanks(employeeId: String?): ApiResponse<PageResult<EmployeeBankRecord>> =
    Repos.api.bankCards(1, 50, employeeId, "active")
