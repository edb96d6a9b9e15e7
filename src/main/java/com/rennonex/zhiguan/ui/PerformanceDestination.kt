/*
 * Renders PerformanceScreen when a navigation host invokes this object with an animation scope and
 * back-stack entry, passing along the controller it was built with.
 */
package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.rennonex.zhiguan.ui.performance.PerformanceScreen

class PerformanceDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        PerformanceScreen(nav)
    }
}
