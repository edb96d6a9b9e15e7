package com.rennonex.zhiguan.data.remote

// 文件上传结果
data class FileUploadRecord(
    val id: String? = null,
    val fileName: String? = null,
    val fileSize: Long? = null,
    val contentType: String? = null,
    val fileUrl: String? = null,
)
