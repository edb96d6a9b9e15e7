package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.ui.profile.FeedbackScreen
import kotlin.jvm.functions.Function4

/** 意见反馈页。 */
internal class FeedbackDestination(private val nav: NavHostController) :
    Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    /**
     * Feedback reads no route arguments; 0 is passed in place of the incoming changed flags rather
     * than forwarding them.
     */
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        FeedbackScreen(nav, composer, 0)
    }
}
