/*
 * Describes one inspection report; every field is nullable and defaults to null, so any subset can
 * be set.
 */
package com.rennonex.zhiguan.data.remote

data class InspectionReportRecord(
    val id: String? = null,
    val reportNo: String? = null,
    val reportName: String? = null,
    val projectId: String? = null,
    val projectNo: String? = null,
    val projectName: String? = null,
    val reportType: String? = null,
    val status: String? = null,
    val signStatus: String? = null,
    val creator: String? = null,
    val createdAt: String? = null,
    val approvedAt: String? = null,
    val deliveredAt: String? = null
)
