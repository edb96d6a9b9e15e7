package com.rennonex.zhiguan.data.remote

// 消息中心收件箱消息
data class InboxMessage(
    val id: String? = null,
    val title: String? = null,
    val content: String? = null,
    val readFlag: String? = null,
    val category: String? = null,
    val createdAt: String? = null,
) {
    /** readFlag 为 "read" 时视为已读 */
    val isRead: Boolean
        get() = readFlag == "read"
}
