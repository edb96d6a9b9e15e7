/*
 * Turns a back stack entry into the business detail screen, passing the controller plus the module
 * and id arguments.
 */
package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.ui.biz.BizDetailScreen

/** 业务通用详情：参数 module/id 缺省为空串。 */
internal class BizDetailDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A null bundle or an absent key falls back to an empty string, so the screen never gets
        // null.
        BizDetailScreen(
            nav,
            entry.arguments?.getString("module") ?: "",
            entry.arguments?.getString("id") ?: "",
        )
    }
}
