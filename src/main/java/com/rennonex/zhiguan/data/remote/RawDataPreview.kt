package com.rennonex.zhiguan.data.remote

import com.google.gson.JsonObject

/**
 * 原始数据预览。
 * data 保留原始 JSON；computed 为字段名→计算值。
 */
data class RawDataPreview(
    val data: JsonObject? = null,
    val computed: Map<String, Double>? = null,
    val result: String? = null,
    val reasons: List<String>? = null
)
