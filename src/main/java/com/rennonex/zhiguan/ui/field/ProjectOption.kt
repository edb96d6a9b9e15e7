package com.rennonex.zhiguan.ui.field

/** 项目选项：id、名称、编号 */
internal data class ProjectOption(val id: String, val name: String, val no: String)
