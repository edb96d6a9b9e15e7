/*
 * Wraps the payroll TaxScreen composable in a callable object; each invocation renders it with the
 * NavHostController captured when the object was built.
 */
package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/* ── 个税 ── */
private class TaxRoute(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) =
        com.rennonex.zhiguan.ui.payroll.TaxScreen(nav)
}
