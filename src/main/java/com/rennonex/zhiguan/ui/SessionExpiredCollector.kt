/*
 * Handles each emitted session-expiry signal by first notifying the app view model, then
 * navigating to login.
 */
package com.rennonex.zhiguan.ui

import androidx.navigation.NavHostController
import com.rennonex.zhiguan.AppViewModel
import kotlinx.coroutines.flow.FlowCollector

class SessionExpiredCollector(private val app: AppViewModel, private val nav: NavHostController) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        app.onSessionExpired()
        // popUpTo(0) with inclusive pops every existing entry before login is pushed, so back does
        // not return to earlier screens.
        nav.navigate("login") { popUpTo(0) { inclusive = true } }
    }
}
