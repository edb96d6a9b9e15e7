/*
 * Renders a single login-security row that opens the login_security route, with a subtitle chosen
 * from device support and the session's app-lock flag.
 */
package com.rennonex.zhiguan.ui.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import com.rennonex.zhiguan.data.session.SessionStore
import com.rennonex.zhiguan.ui.kit.ZSettingRow

internal class SettingsLoginSection(
    private val lockSupported: Boolean,
    private val nav: NavHostController
) {
    @Composable
    fun ColumnScope.Content() {
        // When lockSupported is false, that subtitle wins regardless of the lock flag; otherwise
        // SessionStore.appLockEnabled picks between the enabled text and a generic one.
        ZSettingRow(
            Icons.Filled.Lock,
            "\u767b\u5f55\u5b89\u5168",
            if (!lockSupported) "\u8bbe\u5907\u672a\u542f\u7528\u751f\u7269\u8bc6\u522b" else if (SessionStore.appLockEnabled) "\u5e94\u7528\u9501\u5df2\u5f00\u542f" else "\u751f\u7269\u8bc6\u522b / \u5e94\u7528\u9501",
            onClick = { nav.navigate("login_security") }
        )
    }
}
