/*
 * Invoking passes the scene id given at construction to Repos.api.qrScan.
 */
package com.rennonex.zhiguan.data.repo

internal class AuthQrScanCall(private val sceneId: String) {
    suspend operator fun invoke() = Repos.api.qrScan(sceneId)
}
