/*
 * Wraps the profile MyApplicationsScreen composable in a callable object; each invocation renders
 * it with the NavHostController supplied when the object was constructed.
 */
package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

private class MyApplicationsRoute(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) =
        com.rennonex.zhiguan.ui.profile.MyApplicationsScreen(nav)
}
