package com.rennonex.zhiguan.data.repo

import com.rennonex.zhiguan.data.remote.ApiResponse
import com.rennonex.zhiguan.data.remote.ProjectTodo

/**
 * Unlike approve, the remark is a direct argument, not a map.
 */
object Todo {
    /** 办结(空白备注按 null 提交) */
    suspend fun complete(id: String, remark: String?): ApiResponse<ProjectTodo> =
        api.completeTodo(id, if (remark.isNullOrBlank()) null else remark)
}
