/*
 * Invoking an instance forwards straight to Repos.api.me, with no arguments, and returns its
 * result.
 */
package com.rennonex.zhiguan.data.repo

internal class AuthMeUserFetch {
    suspend operator fun invoke() = Repos.api.me()
}
