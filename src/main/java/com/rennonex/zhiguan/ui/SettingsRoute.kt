/*
 * Wraps the profile SettingsScreen composable in a callable object. Every invocation renders the
 * screen with the same controller and AppViewModel instance stored when the object was
 * constructed.
 */
package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.AppViewModel

private class SettingsRoute(
    private val nav: NavHostController,
    private val app: AppViewModel,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) =
        com.rennonex.zhiguan.ui.profile.SettingsScreen(nav, app)
}
