package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.ApiResponse
import com.rennonex.zhiguan.data.remote.PayslipAckRecord

// 薪资确认
suspend fun payrollConfirm(id: String): ApiResponse<PayslipAckRecord> =
    Repos.api.confirmPayslip(id)
