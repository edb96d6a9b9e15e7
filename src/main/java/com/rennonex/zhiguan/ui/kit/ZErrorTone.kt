package com.rennonex.zhiguan.ui.kit

/** 错误态色调(4 种) */
private enum class ZErrorTone { Network, Timeout, Service, Business }
