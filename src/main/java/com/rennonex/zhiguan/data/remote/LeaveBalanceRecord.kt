/*
 * Holds one employee's leave figures for a year: annual leave, compensatory time (hours, days,
 * expiry) and remaining hours per leave type.
 */
package com.rennonex.zhiguan.data.remote

/**
 * Every property is nullable and defaults to null, so any subset can be set; a missing figure
 * stays null, never zero.
 */
data class LeaveBalanceRecord(
    val employeeId: String? = null,
    val year: Int? = null,
    val yearsOfService: Int? = null,
    val annualLeaveQuota: Double? = null,
    val annualLeaveUsed: Double? = null,
    val annualLeavePending: Double? = null,
    val annualLeaveBalance: Double? = null,
    val maxLeaveDays: Double? = null,
    val compTimeEarned: Double? = null,
    val compTimeUsed: Double? = null,
    val compTimePending: Double? = null,
    val compTimeBalance: Double? = null,
    val compTimeBalanceDays: Double? = null,
    val compTimeValidMonths: Int? = null,
    val compTimeExpireAt: String? = null,
    val annualRemainingHours: Double? = null,
    val compensatoryRemainingHours: Double? = null,
    val sickRemainingHours: Double? = null,
)
