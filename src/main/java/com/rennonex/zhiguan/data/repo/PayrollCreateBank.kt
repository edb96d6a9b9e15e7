package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.ApiResponse
import com.rennonex.zhiguan.data.remote.BankPayload
import com.rennonex.zhiguan.data.remote.EmployeeBankRecord

// 添加银行卡
suspend fun payrollCreateBank(body: BankPayload): ApiResponse<EmployeeBankRecord> =
    Repos.api.createBankCard(body)
