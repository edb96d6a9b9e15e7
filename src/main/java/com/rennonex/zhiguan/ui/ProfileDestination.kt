package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.AppViewModel
import com.rennonex.zhiguan.ui.profile.ProfileScreen
import kotlin.jvm.functions.Function4

/** 个人中心。 */
internal class ProfileDestination(
    private val nav: NavHostController,
    private val app: AppViewModel,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    /**
     * AppViewModel comes from the constructor, not the back stack entry, so the screen uses
     * whatever instance this destination was built with.
     */
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        ProfileScreen(nav, app, composer, 0)
    }
}
