package com.rennonex.zhiguan.data.remote

/** The gateway's envelope {code, message, data}: code 0 is success. */
data class ApiResponse<out T>(
    val code: Int = -1,
    val message: String? = null,
    val data: T? = null,
) {
    val isSuccess: Boolean
        get() = code == 0
}
