package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.ui.biz.BizListScreen
import kotlin.jvm.functions.Function4

/** 业务通用列表：参数 module 缺省为空串。 */
internal class BizListDestination(private val nav: NavHostController) :
    Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    /**
     * An absent module, or no argument bundle at all, reaches the screen as an empty string rather
     * than null.
     */
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        BizListScreen(nav, entry.arguments?.getString("module") ?: "", composer, 0)
    }
}
