/*
 * Calls the API's logout endpoint without arguments and returns its result.
 */
package com.rennonex.zhiguan.data.repo

suspend fun authLogout() = Repos.api.logout()
