/*
 * Holds one expense claim as plain values, with every field nullable and defaulting to null.
 */
package com.rennonex.zhiguan.data.remote

/**
 * amount is a Double, so sums of claims can carry binary rounding error. Timestamps stay as
 * unparsed strings.
 */
data class ExpenseClaimRecord(
    val id: String? = null,
    val employeeId: String? = null,
    val projectId: String? = null,
    val contractId: String? = null,
    val subProductCode: String? = null,
    val category: String? = null,
    val amount: Double? = null,
    val reason: String? = null,
    val status: String? = null,
    val approvedBy: String? = null,
    val approvedAt: String? = null,
    val createdBy: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null
)
