package com.rennonex.zhiguan.data.remote

/** 行程单卡片信息 */
data class PunchDocInfo(
    val id: String? = null, val destination: String? = null,
    val startDate: String? = null, val endDate: String? = null,
    val status: String? = null,
)
