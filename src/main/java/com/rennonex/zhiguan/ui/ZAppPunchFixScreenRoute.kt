package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.rennonex.zhiguan.ui.apply.PunchFixScreen

/**
 * Implements the composable content function type, so an instance can be passed wherever that
 * lambda is expected.
 */
class ZAppPunchFixScreenRoute(private val nav: NavHostController) : @androidx.compose.runtime.Composable androidx.compose.animation.AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) { PunchFixScreen(nav) }
}
