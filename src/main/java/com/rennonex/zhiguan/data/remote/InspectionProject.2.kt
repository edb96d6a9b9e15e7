package com.rennonex.zhiguan.data.remote

/**
 * The id is passed through unchanged, so a blank id still makes a request.
 */
suspend fun fetchInspectionProject(id: String) = Repos.api.inspectionProject(id)
