package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.rennonex.zhiguan.ui.apply.PunchFixScreen

/**
 * Content of the punch-fix route; call the instance with the destination's scope and entry,
 * e.g. `{ PunchFixRoute(nav)(this, it) }`.
 */
class PunchFixRoute(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) { PunchFixScreen(nav) }
}
