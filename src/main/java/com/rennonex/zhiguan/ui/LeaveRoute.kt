/*
 * Shows the leave screen as a navigation destination and passes it only the controller.
 */
package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.rennonex.zhiguan.ui.apply.LeaveScreen

class LeaveRoute(private val nav: NavHostController) {
    /**
     * The scope and entry are accepted but never read.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) { LeaveScreen(nav) }
}
