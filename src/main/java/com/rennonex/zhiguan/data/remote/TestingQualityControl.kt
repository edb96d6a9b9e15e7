/*
 * Carries one test item's quality-control check, an actual against an expected value, with its
 * result and time.
 */
package com.rennonex.zhiguan.data.remote

data class TestingQualityControl(
    val id: String? = null,
    val testItem: String? = null,
    val qcType: String? = null,
    val actualValue: Double? = null,
    val expectedValue: Double? = null,
    val result: String? = null,
    val recordedAt: String? = null,
)
