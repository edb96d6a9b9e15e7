/*
 * Renders FieldScreen when a navigation host invokes this object with an animation scope and
 * back-stack entry, passing along the controller given at construction.
 */
package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.rennonex.zhiguan.ui.field.FieldScreen

class FieldDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        FieldScreen(nav)
    }
}
