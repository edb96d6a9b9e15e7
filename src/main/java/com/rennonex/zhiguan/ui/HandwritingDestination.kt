/*
 * Opens the handwriting signature screen for a back stack entry, forwarding the controller and the
 * kind, id and title arguments in that order.
 */
package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.ui.sign.HandwritingScreen

/** 手写签名页：参数 kind/id/title 透传，缺省为空串。 */
internal class HandwritingDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Each argument is read separately, and a missing bundle or key gives an empty string.
        HandwritingScreen(
            nav,
            entry.arguments?.getString("kind") ?: "",
            entry.arguments?.getString("id") ?: "",
            entry.arguments?.getString("title") ?: "",
        )
    }
}
