/*
 * Holds per-category to-do totals, each defaulting to zero.
 */
package com.rennonex.zhiguan.ui.todo

data class TodoCounts(
    val all: Int = 0,
    val approval: Int = 0,
    val task: Int = 0,
    val warning: Int = 0,
    val confirm: Int = 0,
)
