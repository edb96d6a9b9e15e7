package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.ApiResponse

// 解绑银行卡
suspend fun payrollDeleteBank(id: String): ApiResponse<Any?> =
    Repos.api.deleteBankCard(id)
