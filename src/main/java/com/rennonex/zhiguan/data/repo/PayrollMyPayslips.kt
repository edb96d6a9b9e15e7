package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.ApiResponse
import com.rennonex.zhiguan.data.remote.MyPayslipRecord

// 我的工资条列表；月份为空白时不按月份筛选
suspend fun payrollMyPayslips(month: String?): ApiResponse<List<MyPayslipRecord>> =
    Repos.api.myPayslips(month?.takeIf { it.isNotBlank() })
