/*
 * Invoked as a destination's content, this renders the login screen with the navigation controller
 * and the app view model, both supplied at construction.
 */
package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.AppViewModel
import com.rennonex.zhiguan.ui.auth.LoginScreen

class LoginRoute(private val nav: NavHostController, private val app: AppViewModel) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        LoginScreen(nav, app)
    }
}
