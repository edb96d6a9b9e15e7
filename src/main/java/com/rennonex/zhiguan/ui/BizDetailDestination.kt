package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.ui.biz.BizDetailScreen
import kotlin.jvm.functions.Function4

/** 业务通用详情：参数 module/id 缺省为空串。 */
internal class BizDetailDestination(private val nav: NavHostController) :
    Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    /**
     * Module and id each fall back to an empty string on their own, so one may be present while
     * the other is empty.
     */
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        BizDetailScreen(
            nav,
            entry.arguments?.getString("module") ?: "",
            entry.arguments?.getString("id") ?: "",
            composer, 0,
        )
    }
}
