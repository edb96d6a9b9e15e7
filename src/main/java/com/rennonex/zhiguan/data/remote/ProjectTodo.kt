package com.rennonex.zhiguan.data.remote

/**
 * 待办事项实体
 */
data class ProjectTodo(
    /** 待办ID */
    val id: String? = null,
    /** 业务类型 */
    val bizType: String? = null,
    /** 业务ID */
    val bizId: String? = null,
    /** 业务编号 */
    val bizNo: String? = null,
    /** 所属项目ID */
    val projectId: String? = null,
    /** 所属项目编号 */
    val projectNo: String? = null,
    /** 待办标题 */
    val title: String? = null,
    /** 严重级别 */
    val severity: String? = null,
    /** 状态 */
    val status: String? = null,
    /** 是否超期 */
    val overdue: Int? = null,
    /** 截止日期 */
    val dueDate: String? = null,
    /** 负责人ID */
    val assigneeId: String? = null,
    /** 备注 */
    val remark: String? = null,
    /** 完成人ID */
    val completedBy: String? = null,
    /** 完成时间 */
    val completedAt: String? = null,
    /** 创建时间 */
    val createdAt: String? = null,
    /** 相关附件ID */
    val attachmentIds: List<String>? = null
)
