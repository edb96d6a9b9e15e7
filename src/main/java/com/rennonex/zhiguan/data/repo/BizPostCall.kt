/*
 * Invoking runs the path through Repos.Biz.normalize, then passes it and the body, null values
 * included, to Repos.api.postRaw.
 */
package com.rennonex.zhiguan.data.repo

internal class BizPostCall(
    private val path: String,
    private val body: Map<String, Any?>
) {
    suspend operator fun invoke() =
        Repos.api.postRaw(Repos.Biz.normalize(path), body)
}
