package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.rennonex.zhiguan.ui.project.ProjectDetailScreen

class ZAppProjectDetailScreenRoute(private val nav: NavHostController) : @androidx.compose.runtime.Composable androidx.compose.animation.AnimatedContentScope.(NavBackStackEntry) -> Unit {
    /**
     * Reads the "id" argument from the entry. When the arguments or the key are absent, an empty
     * string is passed instead.
     */
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) { ProjectDetailScreen(nav, entry.arguments?.getString("id") ?: "") }
}
