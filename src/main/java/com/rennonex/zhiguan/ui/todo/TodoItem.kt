/*
 * Describes one to-do entry. Priority and dueDate are optional and default to null.
 */
package com.rennonex.zhiguan.ui.todo

data class TodoItem(
    val id: String,
    val kind: Kind,
    val title: String,
    val meta: String,
    val tag: String,
    val tone: String,
    val priority: String? = null,
    val dueDate: String? = null,
) {
    enum class Kind { ZHIYING, APPROVAL, INSPECTION, TESTING, QC, PAYSLIP }
}
