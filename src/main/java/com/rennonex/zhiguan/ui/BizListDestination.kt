/*
 * Renders the generic business list screen for a back stack entry, passing the controller and the
 * module argument.
 */
package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.ui.biz.BizListScreen

/** 业务通用列表：参数 module 缺省为空串。 */
internal class BizListDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // An absent bundle or key yields an empty module string.
        BizListScreen(nav, entry.arguments?.getString("module") ?: "")
    }
}
