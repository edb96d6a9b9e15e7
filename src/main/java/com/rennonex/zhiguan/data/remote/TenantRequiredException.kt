package com.rennonex.zhiguan.data.remote

/**
 * Thrown when login requires tenant selection.
 */
class TenantRequiredException(
    val tenants: List<TenantChoice>
) : Exception("该账号存在于多个租户，请选择租户后登录")
