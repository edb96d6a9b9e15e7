package com.rennonex.zhiguan.data.remote

/**
 * 字段定义。字段名可能在 field 或 fieldKey 中，
 * 通过 [key] 统一读取（优先 field，都为空时返回空串）。
 */
data class RawDataTemplateField(
    val type: String? = null,
    val label: String? = null,
    val field: String? = null,
    val fieldKey: String? = null,
    val required: Boolean? = null,
    val derived: Boolean? = null
) {
    /**
     * Never null: field wins even when blank; both null yields an empty string.
     */
    val key: String
        get() = this.field ?: fieldKey ?: ""
}
