/*
 * Wraps the profile LoginSecurityScreen composable in a callable object. The controller and
 * AppViewModel are fixed at construction, and each invocation passes that same pair to the screen.
 */
package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.AppViewModel

private class LoginSecurityRoute(
    private val nav: NavHostController,
    private val app: AppViewModel,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) =
        com.rennonex.zhiguan.ui.profile.LoginSecurityScreen(nav, app)
}
