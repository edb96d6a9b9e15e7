/*
 * Renders the message detail screen for a destination, passing the controller, the app view model
 * and the "id" argument from the entry.
 */
package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.AppViewModel
import com.rennonex.zhiguan.ui.message.MessageDetailScreen

class MessageDetailRoute(private val nav: NavHostController, private val app: AppViewModel) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Absent arguments fall back to an empty id.
        MessageDetailScreen(nav, entry.arguments?.getString("id") ?: "", app)
    }
}
