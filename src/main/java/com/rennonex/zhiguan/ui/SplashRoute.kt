/*
 * Invoked as a destination's content, this renders the splash screen with the navigation
 * controller and the app view model, both supplied at construction.
 */
package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.AppViewModel
import com.rennonex.zhiguan.ui.auth.SplashScreen

class SplashRoute(private val nav: NavHostController, private val app: AppViewModel) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        SplashScreen(nav, app)
    }
}
