/*
 * Shows read-only account details as label/value rows: the session username, the tenant name from
 * the view model, and a version string written into the code.
 */
package com.rennonex.zhiguan.ui.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import com.rennonex.zhiguan.AppViewModel
import com.rennonex.zhiguan.data.session.SessionStore
import com.rennonex.zhiguan.ui.kit.ZKV

internal class SettingsScreenAccountContent(private val app: AppViewModel) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        ZKV("当前账号", SessionStore.username ?: "—")
        // Reading tenantName.value during composition means this row updates when that state
        // changes. Blank or whitespace-only names show a dash.
        ZKV("租户", app.tenantName.value.ifBlank { "—" })
        ZKV("App 版本", "2.1.24")
    }
}
