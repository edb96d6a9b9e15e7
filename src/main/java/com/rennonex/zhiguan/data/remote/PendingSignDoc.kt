package com.rennonex.zhiguan.data.remote

/**
 * 待同步签署文档
 */
data class PendingSignDoc(
    val kind: String,
    val report: InspectionReportRecord,
)
