/*
 * Invoked as a destination's content, this renders the punch screen with the navigation controller
 * held since construction, reading nothing from the entry.
 */
package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.ui.field.PunchScreen

class PunchRoute(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        PunchScreen(nav)
    }
}
