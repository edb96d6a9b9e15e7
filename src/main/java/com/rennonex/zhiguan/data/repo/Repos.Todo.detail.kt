package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.ApiResponse
import com.rennonex.zhiguan.data.remote.ProjectTodo

object Todo {
    suspend fun detail(id: String): ApiResponse<ProjectTodo> = api.todo(id)
}
