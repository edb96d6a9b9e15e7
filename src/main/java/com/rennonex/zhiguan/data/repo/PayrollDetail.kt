package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.ApiResponse
import com.rennonex.zhiguan.data.remote.PayslipDetailRecord

// 电子工资条详情
suspend fun payrollDetail(id: String): ApiResponse<PayslipDetailRecord> =
    Repos.api.payslipDetail(id)
