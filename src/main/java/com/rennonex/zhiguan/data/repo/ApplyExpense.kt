/*
 * Passes an expense creation payload unchanged to the shared API client's createExpense call.
 */
package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.ExpenseCreatePayload

suspend fun applyExpense(body: ExpenseCreatePayload) = Repos.api.createExpense(body)
