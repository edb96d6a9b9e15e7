/*
 * Invoking runs the path through Repos.Biz.normalize, then hands it and params to
 * Repos.api.getRaw.
 */
package com.rennonex.zhiguan.data.repo

internal class BizDetailCall(
    private val path: String,
    private val params: Map<String, String>
) {
    suspend operator fun invoke() =
        Repos.api.getRaw(Repos.Biz.normalize(path), params)
}
