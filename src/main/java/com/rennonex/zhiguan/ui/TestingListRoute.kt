/*
 * Invoked as a destination's content, this renders the testing list screen with the navigation
 * controller and reads no arguments.
 */
package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.ui.field.TestingListScreen

class TestingListRoute(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        TestingListScreen(nav)
    }
}
