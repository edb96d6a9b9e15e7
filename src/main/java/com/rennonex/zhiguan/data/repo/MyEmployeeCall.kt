/*
 * Calls Repos.api.myEmployee with no arguments and returns its result directly.
 */
package com.rennonex.zhiguan.data.repo

internal suspend fun myEmployeeCall() = Repos.api.myEmployee()
