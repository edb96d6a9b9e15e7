package com.rennonex.zhiguan.data.remote

// ==================== 原始数据相关 ====================

/**
 * 原始数据列表轻量版。
 */
data class RawDataLite(
    val id: String? = null,
    val version: String? = null,
    val result: String? = null,
    val resultReason: String? = null,
    val recordedAt: String? = null,
    val status: String? = null
)
