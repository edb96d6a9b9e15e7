package com.rennonex.zhiguan.ui.biz

/** 业务操作：按钮文字、接在详情路径后的接口后缀、二次确认文案。 */
data class BizAction(
    val label: String,
    val suffix: String,
    val confirm: String,
)
