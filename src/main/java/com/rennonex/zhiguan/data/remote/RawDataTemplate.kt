package com.rennonex.zhiguan.data.remote

/**
 * 原始数据模板及其字段列表。
 */
data class RawDataTemplate(
    val taskId: String? = null,
    val templateId: String? = null,
    val templateName: String? = null,
    val fields: List<RawDataTemplateField>? = null
)
