/*
 * Renders the approval detail screen for a navigation destination, reading its task id from the
 * back stack entry.
 */
package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.ui.todo.ApprovalDetailScreen

class ApprovalDetailRoute(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing "taskId" argument, or no arguments at all, yields an empty string rather than
        // null.
        ApprovalDetailScreen(nav, entry.arguments?.getString("taskId") ?: "")
    }
}
