package com.rennonex.zhiguan.data.remote

/** 标记已读请求体 */
data class MarkReadBody(val ids: List<String>)
