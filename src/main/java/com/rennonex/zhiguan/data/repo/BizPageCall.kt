/*
 * Invoking runs the path through Repos.Biz.normalize, then hands it and params to
 * Repos.api.getRawPage.
 */
package com.rennonex.zhiguan.data.repo

internal class BizPageCall(
    private val path: String,
    private val params: Map<String, String>
) {
    suspend operator fun invoke() =
        Repos.api.getRawPage(Repos.Biz.normalize(path), params)
}
