package com.rennonex.zhiguan.data.remote

data class TestingSampleTrail(
    val operatedAt: String? = null,
    val operator: String? = null,
    val action: String? = null,
    val location: String? = null,
    val remark: String? = null,
)
