/*
 * Holds one signature tied to a report id, with every value kept as a string.
 */
package com.rennonex.zhiguan.data.remote

/**
 * All fields are nullable and default to null.
 */
data class SignatureRecord(
    val id: String? = null,
    val reportId: String? = null,
    val signerRole: String? = null,
    val signerName: String? = null,
    val signatureData: String? = null,
    val signatureType: String? = null,
    val signedAt: String? = null
)
