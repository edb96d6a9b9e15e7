/*
 * Reads the "id" argument from the back-stack entry and renders ReportDetailScreen with it and the
 * held controller.
 */
package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.rennonex.zhiguan.ui.field.ReportDetailScreen

class ReportDetailDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A null arguments bundle or an absent "id" key both yield an empty id rather than null.
        val id = entry.arguments?.getString("id") ?: ""
        ReportDetailScreen(nav, id)
    }
}
