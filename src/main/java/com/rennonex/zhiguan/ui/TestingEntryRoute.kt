/*
 * Renders the testing entry screen for a destination, passing the controller and the "taskId"
 * argument from the back stack entry.
 */
package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.ui.field.TestingEntryScreen

class TestingEntryRoute(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Absent arguments yield an empty task id.
        TestingEntryScreen(nav, entry.arguments?.getString("taskId") ?: "")
    }
}
