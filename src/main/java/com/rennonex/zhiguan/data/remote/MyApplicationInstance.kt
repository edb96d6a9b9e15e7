/*
 * Models one workflow instance with every field nullable and defaulting to null, while variables
 * stays a raw Gson JsonObject whose keys this class does not fix.
 */
package com.rennonex.zhiguan.data.remote

import com.google.gson.JsonObject

/**
 * As a data class, equality and copy cover all thirteen properties, including variables.
 */
data class MyApplicationInstance(
    val id: String? = null,
    val workflowName: String? = null,
    val workflowCode: String? = null,
    val businessLine: String? = null,
    val businessType: String? = null,
    val businessKey: String? = null,
    val initiator: String? = null,
    val currentNodeName: String? = null,
    val status: String? = null,
    val variables: JsonObject? = null,
    val startedAt: String? = null,
    val completedAt: String? = null,
    val createdAt: String? = null
)
