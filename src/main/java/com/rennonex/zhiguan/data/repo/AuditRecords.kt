package com.rennonex.zhiguan.data.repo

// A blank keyword is sent as no filter.
suspend fun auditRecords(keyword: String?) = Repos.api.auditRecords(1, 50, keyword?.ifBlank { null })
