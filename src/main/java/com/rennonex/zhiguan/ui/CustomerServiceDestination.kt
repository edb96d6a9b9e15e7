package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.ui.profile.CustomerServiceScreen
import kotlin.jvm.functions.Function4

/** 客服页。 */
internal class CustomerServiceDestination(private val nav: NavHostController) :
    Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    /**
     * Only the controller is passed on; the back stack entry and the incoming changed flags are
     * dropped.
     */
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        CustomerServiceScreen(nav, composer, 0)
    }
}
