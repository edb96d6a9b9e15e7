/*
 * One page of results with optional paging fields.
 */
package com.rennonex.zhiguan.data.remote

data class PageResult<T>(
    val list: List<T>? = null,
    val total: Long? = null,
    val page: Int? = null,
    val size: Int? = null,
) {
    /**
     * Null list yields empty.
     */
    val items: List<T>
        get() = list.orEmpty()
}
