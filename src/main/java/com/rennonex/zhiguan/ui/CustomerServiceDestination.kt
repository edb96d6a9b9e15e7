package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.ui.profile.CustomerServiceScreen

/** 客服页。 */
internal class CustomerServiceDestination(private val nav: NavHostController) {
    /**
     * Only the controller is passed on; the back stack entry is dropped.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        CustomerServiceScreen(nav)
    }
}
