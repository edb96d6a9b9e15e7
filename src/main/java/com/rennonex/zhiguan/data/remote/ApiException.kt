package com.rennonex.zhiguan.data.remote

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Every failed call reaches the screens as this: [kind] says what went wrong, [code] is the
 * envelope's business code and [httpStatus] the HTTP status, where there was one.
 */
class ApiException(
    val kind: Kind,
    message: String,
    val code: Int? = null,
    val httpStatus: Int? = null,
) : Exception(message) {
    enum class Kind { Unauthorized, Forbidden, NotFound, Business, Network, Parse }
}

/** The text a screen shows for a failure. */
fun Throwable.displayMessage(): String = when (this) {
    is ApiException -> message?.takeIf { it.isNotBlank() } ?: "请求失败，请稍后重试"
    is IOException -> friendlyNetworkMessage(this)
    else -> message?.takeIf { it.isNotBlank() } ?: "操作失败，请稍后重试"
}

/** A network failure in words a user can act on. */
fun friendlyNetworkMessage(e: Throwable): String = when (e) {
    is SocketTimeoutException -> "网络超时，请稍后重试"
    is UnknownHostException, is ConnectException -> "网络未连接，请检查网络后重试"
    else -> "网络异常，请稍后重试"
}
