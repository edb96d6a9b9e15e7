/*
 * Groups an acknowledgement, payroll item, value lines and watermark; any part may be null.
 */
package com.rennonex.zhiguan.data.remote

data class PayslipDetailRecord(
    val ack: PayslipAckRecord? = null,
    val item: PayrollItemRecord? = null,
    val values: List<PayrollItemValueRecord>? = null,
    val watermark: String? = null
)
