package com.rennonex.zhiguan.data.remote

data class RefreshTokenRequest(val refreshToken: String)
