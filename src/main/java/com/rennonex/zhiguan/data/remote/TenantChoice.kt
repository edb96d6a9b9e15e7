package com.rennonex.zhiguan.data.remote

/**
 * Tenant choice DTO when account belongs to multiple tenants.
 */
data class TenantChoice(
    val tenantId: String? = null,
    val tenantCode: String? = null,
    val name: String? = null
)
