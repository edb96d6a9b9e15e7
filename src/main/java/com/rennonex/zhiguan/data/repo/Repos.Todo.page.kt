package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.ApiResponse
import com.rennonex.zhiguan.data.remote.PageResult
import com.rennonex.zhiguan.data.remote.ProjectTodo

object Todo {
    suspend fun page(
        page: Int, size: Int,
        status: String = "", overdue: Int? = null, keyword: String = "",
    ): ApiResponse<PageResult<ProjectTodo>> =
        api.todos(page = page, size = size, status = status, overdue = overdue, keyword = keyword)
}
