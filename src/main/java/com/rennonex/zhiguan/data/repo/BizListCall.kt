/*
 * Invoking runs the path through Repos.Biz.normalize, then hands it and params to
 * Repos.api.getRawList.
 */
package com.rennonex.zhiguan.data.repo

internal class BizListCall(
    private val path: String,
    private val params: Map<String, String>
) {
    suspend operator fun invoke() =
        Repos.api.getRawList(Repos.Biz.normalize(path), params)
}
