package com.rennonex.zhiguan.data.remote

/**
 * Every field is nullable and defaults to null, so an empty instance is valid; absent lists stay
 * null, which is distinct from empty.
 */
data class UserInfo(
    val id: String? = null,
    val tenantId: String? = null,
    val tenantName: String? = null,
    val username: String? = null,
    val realName: String? = null,
    val displayName: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val avatarUrl: String? = null,
    val status: String? = null,
    val departmentId: String? = null,
    val departmentName: String? = null,
    val positionId: String? = null,
    val positionName: String? = null,
    val roles: List<String>? = null,
    val permissions: List<String>? = null,
    val businessLines: List<String>? = null,
    val lastLoginAt: String? = null,
    val createdAt: String? = null
) {
    /** The name a person is filtered and greeted by: the real name, else the display name, else the username. */
    val personName: String? get() = realName?.takeIf { it.isNotBlank() } ?: displayName ?: username
}
