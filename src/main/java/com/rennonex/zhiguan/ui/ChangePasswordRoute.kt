/*
 * Wraps the profile ChangePasswordScreen composable in a callable object. Both dependencies are
 * fixed at construction, so every invocation renders the screen with the same controller and
 * AppViewModel instance.
 */
package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.AppViewModel

private class ChangePasswordRoute(
    private val nav: NavHostController,
    private val app: AppViewModel,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) =
        com.rennonex.zhiguan.ui.profile.ChangePasswordScreen(nav, app)
}
