package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.rennonex.zhiguan.ui.apply.ExpenseScreen

/**
 * Expense screen route. invoke takes the receiver scope as its first parameter, matching the
 * destination content lambda's receiver.
 */
class ExpenseRoute(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) { ExpenseScreen(nav) }
}
