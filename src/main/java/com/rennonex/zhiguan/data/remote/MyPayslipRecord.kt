package com.rennonex.zhiguan.data.remote

/** 我的工资条项 */
data class MyPayslipRecord(
    val id: String? = null,
    val payrollItemId: String? = null,
    val employeeId: String? = null,
    val employeeName: String? = null,
    val employeeNo: String? = null,
    val salaryMonth: String? = null,
    val grossSalary: Double? = null,
    val deductionTotal: Double? = null,
    val netSalary: Double? = null,
    val ackStatus: String? = null,
    val ackAt: String? = null,
    val objectionStatus: String? = null,
    val objectionReason: String? = null,
    val status: String? = null
)
