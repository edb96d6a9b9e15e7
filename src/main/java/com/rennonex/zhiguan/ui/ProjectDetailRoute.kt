/*
 * Shows the project detail screen for the id carried in the back stack entry.
 */
package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.rennonex.zhiguan.ui.project.ProjectDetailScreen

class ProjectDetailRoute(private val nav: NavHostController) {
    /**
     * If the arguments are missing or the "id" key is absent, the screen gets an empty string
     * instead of null.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) { ProjectDetailScreen(nav, entry.arguments?.getString("id") ?: "") }
}
