package com.rennonex.zhiguan.data.remote

data class UnreadCount(val count: Long? = null)
