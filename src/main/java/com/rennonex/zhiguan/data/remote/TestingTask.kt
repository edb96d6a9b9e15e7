package com.rennonex.zhiguan.data.remote

data class TestingTask(
    val id: String? = null,
    val status: String? = null,
    val sampleNo: String? = null,
    val testItem: String? = null,
    val testStandard: String? = null,
    val dueDate: String? = null,
)
