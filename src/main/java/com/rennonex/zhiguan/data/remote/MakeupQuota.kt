package com.rennonex.zhiguan.data.remote

/** 补签额度 */
data class MakeupQuota(
    val month: String? = null,
    val limit: Int = 0,
    val used: Int = 0,
    val remaining: Int = 0,
    val needHrReview: Boolean = false,
)
