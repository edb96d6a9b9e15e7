/*
 * Groups the fields used to record a received sample.
 */
package com.rennonex.zhiguan.data.remote

/**
 * Only sampleName must be given and non-null; every other field, including attachments, defaults
 * to null.
 */
data class SampleReceivePayload(
    val commissionId: String? = null,
    val sampleName: String,
    val sampleType: String? = null,
    val quantity: Double? = null,
    val unit: String? = null,
    val testItems: String? = null,
    val testStandards: String? = null,
    val location: String? = null,
    val storageCondition: String? = null,
    val attachments: List<String>? = null
)
