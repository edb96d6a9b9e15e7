/*
 * Fetches a single expense by its id through the shared API client.
 */
package com.rennonex.zhiguan.data.remote

import com.rennonex.zhiguan.data.repo.Repos

suspend fun fetchExpenseDetail(id: String) = Repos.api.expense(id)
