package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.ApiResponse
import com.rennonex.zhiguan.data.remote.PageResult
import com.rennonex.zhiguan.data.remote.SalaryAdjustmentRecord

// 薪资调整记录列表（第 1 页，每页 20 条）
suspend fun payrollAdjustments(employeeId: String?): ApiResponse<PageResult<SalaryAdjustmentRecord>> =
    Repos.api.salaryAdjustments(1, 20, employeeId, null)
