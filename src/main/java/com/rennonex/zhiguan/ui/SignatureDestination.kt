package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.ui.sign.SignatureScreen

/** 签名管理页。 */
internal class SignatureDestination(private val nav: NavHostController) {
    /**
     * Scope and entry are ignored; this screen reads no route
     * arguments.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        SignatureScreen(nav)
    }
}
