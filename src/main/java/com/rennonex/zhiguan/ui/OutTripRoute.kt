/*
 * Shows the out-trip screen as a navigation destination and passes it only the controller.
 */
package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.rennonex.zhiguan.ui.apply.OutTripScreen

class OutTripRoute(private val nav: NavHostController) {
    /**
     * The scope and entry are accepted but never read.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) { OutTripScreen(nav) }
}
