/*
 * Describes one testing sample by its number, name, type, status, quantity with unit, storage and
 * receipt time.
 */
package com.rennonex.zhiguan.data.remote

/**
 * Every field is nullable and defaults to null.
 */
data class TestingSample(
    val sampleNo: String? = null,
    val sampleName: String? = null,
    val sampleType: String? = null,
    val sampleStatus: String? = null,
    val quantity: Double? = null,
    val unit: String? = null,
    val location: String? = null,
    val storageCondition: String? = null,
    val receivedAt: String? = null,
)
