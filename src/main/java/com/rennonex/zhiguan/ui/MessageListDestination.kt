package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.AppViewModel
import com.rennonex.zhiguan.ui.message.MessageListScreen
import kotlin.jvm.functions.Function4

/** 消息列表页；第三个参数取默认值。 */
internal class MessageListDestination(
    private val nav: NavHostController,
    private val app: AppViewModel,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        // Mask 4 (binary 100) marks the third parameter as defaulted, so the null passed here is
        // replaced by its default.
        MessageListScreen(nav, app, null, composer, 0, 4)
    }
}
