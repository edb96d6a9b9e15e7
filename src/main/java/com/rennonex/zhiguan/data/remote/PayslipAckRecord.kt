/*
 * Records an employee's acknowledgement of a payroll item, any objection raised, and who handled
 * it with what result.
 */
package com.rennonex.zhiguan.data.remote

data class PayslipAckRecord(
    val id: String? = null,
    val payrollItemId: String? = null,
    val employeeId: String? = null,
    val ackStatus: String? = null,
    val ackAt: String? = null,
    val objectionStatus: String? = null,
    val objectionReason: String? = null,
    val handledBy: String? = null,
    val handledAt: String? = null,
    val handleResult: String? = null
)
