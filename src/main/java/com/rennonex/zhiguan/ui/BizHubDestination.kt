package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.ui.biz.BizHubScreen
import kotlin.jvm.functions.Function4

/** 业务中心 Hub。 */
internal class BizHubDestination(private val nav: NavHostController) :
    Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    /**
     * Route arguments and the incoming changed flags are ignored; the hub is built only from the
     * controller.
     */
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        BizHubScreen(nav, composer, 0)
    }
}
