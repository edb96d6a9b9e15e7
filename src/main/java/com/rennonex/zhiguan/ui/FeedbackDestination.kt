package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.ui.profile.FeedbackScreen

/** 意见反馈页。 */
internal class FeedbackDestination(private val nav: NavHostController) {
    /**
     * Feedback reads no route arguments, so only the controller is passed on.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        FeedbackScreen(nav)
    }
}
