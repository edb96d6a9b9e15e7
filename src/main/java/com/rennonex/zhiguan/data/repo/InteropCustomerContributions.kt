package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.ApiResponse
import com.rennonex.zhiguan.data.remote.CustomerContributionRecord
import com.rennonex.zhiguan.data.remote.PageResult

/** 客户贡献记录（取第一页）。 */
suspend fun interopCustomerContributions(customerId: String): ApiResponse<PageResult<CustomerContributionRecord>> =
    Repos.api.interopCustomerContributions(customerId = customerId, page = 1, size = 50)
