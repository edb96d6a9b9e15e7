/*
 * Shows the home screen as a navigation destination and passes it the controller and the
 * AppViewModel given at construction.
 */
package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.rennonex.zhiguan.AppViewModel
import com.rennonex.zhiguan.ui.home.HomeScreen

class HomeRoute(private val nav: NavHostController, private val app: AppViewModel) {
    /**
     * The scope and entry are accepted but never read.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) { HomeScreen(nav, app) }
}
