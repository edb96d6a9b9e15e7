package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.ApiResponse
import com.rennonex.zhiguan.data.remote.DisputeBody
import com.rennonex.zhiguan.data.remote.PayslipAckRecord

// 薪资异议
suspend fun payrollDispute(id: String, reason: String): ApiResponse<PayslipAckRecord> =
    Repos.api.disputePayslip(id, DisputeBody(reason))
