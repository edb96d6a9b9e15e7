/*
 * Holds one inspection item's values as strings, the measurement included.
 */
package com.rennonex.zhiguan.data.remote

/**
 * Only projectId and itemName must be given; every other field defaults to null.
 */
data class InspectionRecordPayload(
    val projectId: String,
    val itemName: String,
    val taskId: String? = null,
    val itemCode: String? = null,
    val method: String? = null,
    val standardRef: String? = null,
    val measurementValue: String? = null,
    val measurementUnit: String? = null,
    val finding: String? = null,
    val result: String? = null
)
