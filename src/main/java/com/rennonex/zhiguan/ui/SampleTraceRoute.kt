/*
 * Renders the sample trace screen for a destination, passing the controller and the "sampleNo"
 * argument from the back stack entry.
 */
package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.ui.field.SampleTraceScreen

class SampleTraceRoute(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing argument or bundle gives an empty string.
        SampleTraceScreen(nav, entry.arguments?.getString("sampleNo") ?: "")
    }
}
