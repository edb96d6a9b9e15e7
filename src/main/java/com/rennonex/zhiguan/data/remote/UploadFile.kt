/*
 * Uploads one multipart file part through the shared API client, tagged with a business-domain
 * string.
 */
package com.rennonex.zhiguan.data.remote

import com.rennonex.zhiguan.data.repo.Repos

import okhttp3.MultipartBody

suspend fun uploadFile(part: MultipartBody.Part, bizDomain: String) =
    Repos.api.uploadFile(part, bizDomain)
