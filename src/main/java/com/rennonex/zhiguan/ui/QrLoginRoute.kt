/*
 * Wraps the profile QrLoginScreen composable in a callable object; unlike some sibling wrappers,
 * it passes only the NavHostController and no AppViewModel.
 */
package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

private class QrLoginRoute(
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) =
        com.rennonex.zhiguan.ui.profile.QrLoginScreen(nav)
}
