/*
 * Wraps the payroll PayslipScreen composable in a callable object; each invocation renders it with
 * the NavHostController captured at construction time.
 */
package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/* ── 工资条 ── */
private class PayslipRoute(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) =
        com.rennonex.zhiguan.ui.payroll.PayslipScreen(nav)
}
