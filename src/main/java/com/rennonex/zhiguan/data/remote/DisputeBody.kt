package com.rennonex.zhiguan.data.remote

data class DisputeBody(val reason: String)
