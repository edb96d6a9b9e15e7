package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.ui.sign.SignatureScreen
import kotlin.jvm.functions.Function4

/** 签名管理页。 */
internal class SignatureDestination(private val nav: NavHostController) :
    Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    /**
     * Scope, entry and the incoming changed flags are ignored; this screen reads no route
     * arguments and always gets 0.
     */
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        SignatureScreen(nav, composer, 0)
    }
}
