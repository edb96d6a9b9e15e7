package com.rennonex.zhiguan.data

/** 请假的半天：上午 / 下午（Fmt.calcLeaveDays 按半天计长）。 */
enum class LeaveTime(val label: String) {
    AM("上午"),
    PM("下午"),
}
