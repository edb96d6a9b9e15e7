/*
 * Wraps the profile PersonalInfoScreen composable in a callable object. Its controller and
 * AppViewModel are fixed at construction and handed unchanged to the screen on every invocation.
 */
package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.AppViewModel

private class PersonalInfoRoute(
    private val nav: NavHostController,
    private val app: AppViewModel,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) =
        com.rennonex.zhiguan.ui.profile.PersonalInfoScreen(nav, app)
}
