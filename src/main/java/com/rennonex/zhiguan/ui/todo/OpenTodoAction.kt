package com.rennonex.zhiguan.ui.todo

import androidx.navigation.NavHostController

/**
 * Binds nav and item so openTodo can be passed as a no-argument callback.
 */
private class OpenTodoAction(private val nav: NavHostController, private val item: TodoItem) : () -> Unit {
    override fun invoke() {
        openTodo(nav, item)
    }
}
