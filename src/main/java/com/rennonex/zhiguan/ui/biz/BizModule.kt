package com.rennonex.zhiguan.ui.biz

import com.rennonex.zhiguan.ui.kit.ZTone

/**
 * 业务模块定义：列表与详情接口路径、列表标题 / 副标题取值字段、状态字段与可执行操作。
 * detailPath 为 null 的模块没有详情页；notOpen 标记服务端尚未开通的模块。
 */
data class BizModule(
    val key: String,
    val title: String,
    val glyph: String,
    val tone: ZTone,
    val desc: String,
    val listPath: String,
    val detailPath: String?,
    val titleKeys: List<String>,
    val subKeys: List<String>,
    val statusKey: String? = null,
    val actions: List<BizAction> = emptyList(),
    val notOpen: Boolean = false,
)
