/*
 * Shows the contact list as a navigation destination and passes it only the controller.
 */
package com.rennonex.zhiguan.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.rennonex.zhiguan.ui.contacts.ContactListScreen

class ContactListRoute(private val nav: NavHostController) {
    /**
     * The scope and entry are accepted but never read.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) { ContactListScreen(nav) }
}
