package com.rennonex.zhiguan.data.update

/**
 * 服务端发布的最新版本（updates/latest.json）。
 * [force] 为 true 时不允许「稍后」。
 */
data class UpdateInfo(
    val versionName: String,
    val apkUrl: String,
    val changelog: String = "",
    val force: Boolean = false,
)
