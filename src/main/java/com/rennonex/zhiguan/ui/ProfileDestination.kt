/*
 * Shows the profile screen for a navigation entry, handing it the navigation controller and the
 * app view model held since construction.
 */
package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.AppViewModel
import com.rennonex.zhiguan.ui.profile.ProfileScreen

/** 个人中心。 */
internal class ProfileDestination(
    private val nav: NavHostController,
    private val app: AppViewModel,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The animation scope and entry are unused, and no route arguments are read.
        ProfileScreen(nav, app)
    }
}
