package com.rennonex.zhiguan.ui.kit

/** 时间线节点数据 */
data class TimelineStep(
    val title: String,
    val time: String = "",
    val sub: String = "",
    val done: Boolean = false,
)
