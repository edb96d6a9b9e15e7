/*
 * Opens the sign detail screen for a back stack entry, passing the controller and the kind, id,
 * title and no arguments by position.
 */
package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.ui.sign.SignDetailScreen

/** 签署详情页；参数 kind/id/title/no 缺省为空串。 */
internal class SignDetailDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // All four are strings passed by position, so their order must match the screen's
        // parameters. Any missing bundle or key becomes an empty string.
        SignDetailScreen(
            nav,
            entry.arguments?.getString("kind") ?: "",
            entry.arguments?.getString("id") ?: "",
            entry.arguments?.getString("title") ?: "",
            entry.arguments?.getString("no") ?: "",
        )
    }
}
