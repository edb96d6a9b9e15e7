/*
 * Wraps the payroll PayslipDetailScreen composable in a callable object that reads the screen's
 * identifier from the back-stack entry on each invocation.
 */
package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

private class PayslipDetailRoute(private val nav: NavHostController) {
    /**
     * The "id" string comes from the entry's arguments bundle; a missing bundle or key yields an
     * empty string rather than null.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) =
        com.rennonex.zhiguan.ui.payroll.PayslipDetailScreen(nav, entry.arguments?.getString("id") ?: "")
}
