package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.ui.biz.BizHubScreen

/** 业务中心 Hub。 */
internal class BizHubDestination(private val nav: NavHostController) {
    /**
     * Route arguments are ignored; the hub is built only from the
     * controller.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        BizHubScreen(nav)
    }
}
