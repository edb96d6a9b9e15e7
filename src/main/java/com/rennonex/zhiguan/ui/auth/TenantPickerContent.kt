/*
 * Lists the tenants an account belongs to and finishes login against the tenant the user taps.
 * Each row reuses the credentials already entered and picks SMS or password login from the shared
 * mode. It then passes a completion callback that closes the picker and moves to home.
 */
package com.rennonex.zhiguan.ui.auth

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.rennonex.zhiguan.AppViewModel
import com.rennonex.zhiguan.data.remote.TenantChoice
import com.rennonex.zhiguan.ui.kit.ZRadioRow
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZMut

private class TenantPickerContent(
    private val accountState: MutableState<String>,
    private val tenantsState: MutableState<List<TenantChoice>>,
    private val app: AppViewModel,
    private val nav: NavHostController,
    private val modeState: MutableState<String>,
    private val phoneState: MutableState<String>,
    private val smsCodeState: MutableState<String>,
    private val passwordState: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        androidx.compose.material3.Text(text = "账号「${readAccount(accountState)}」存在于多个企业，请选择要进入的租户。", color
        = ZMut, style = TSmall)
        Spacer(Modifier.height(10.dp))
        // A row shows the tenant's name, then its tenantCode, then a fixed placeholder; the
        // selected argument is the literal false, because a tap logs in at once.
        for (tenant in readTenants(tenantsState)) {
            ZRadioRow(
                tenant.name ?: tenant.tenantCode ?: "未命名租户",
                tenant.tenantCode ?: "",
                false,
            ) {
                // Passed to the login call as its completion. Popping login inclusively removes
                // the login screen from the back stack, so Back does not return to it.
                val go: () -> Unit = {
                    app.dismissTenantPicker()
                    nav.navigate("home") {
            popUpTo("login") {
                inclusive = true
            } }
                }
                // Any mode other than "sms" falls back to login with account and password.
                if (readMode(modeState) == "sms") {
                    app.loginBySms(readPhone(phoneState), readSmsCode(smsCodeState), tenant.tenantId, go)
                }
                else {
                    app.login(readAccount(accountState), readPassword(passwordState), tenant.tenantId, go)
                }
            }
        }
    }
}
