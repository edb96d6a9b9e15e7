/*
 * Invoked as a destination's content, this renders the attendance screen with the shared
 * navigation controller and reads nothing from the back stack entry.
 */
package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.ui.field.AttendanceScreen

class AttendanceRoute(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        AttendanceScreen(nav)
    }
}
