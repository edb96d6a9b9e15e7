package com.rennonex.zhiguan.data.remote

data class TrainingRecord(
    val trainingName: String? = null,
    val trainingType: String? = null,
    val trainingDate: String? = null,
    val trainingHours: Double? = null,
    val result: String? = null,
    val certificateNo: String? = null,
    val remark: String? = null,
)
