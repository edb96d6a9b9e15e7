package com.rennonex.zhiguan.data.local

/** 我的签名库条目。 */
data class SavedSignature(
    val id: String,
    val name: String,
    val data: String,
    val createdAt: String,
)
