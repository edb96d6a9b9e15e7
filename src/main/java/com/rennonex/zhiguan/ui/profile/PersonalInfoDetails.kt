/*
 * Shows the user's profile as label/value rows. Values come from the view model, the optional
 * UserInfo, the SessionStore object, and the phone and email states the caller owns, so changes to
 * those states appear on recomposition. Each row shows a dash when its source is null or blank.
 */
package com.rennonex.zhiguan.ui.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.rennonex.zhiguan.AppViewModel
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.UserInfo
import com.rennonex.zhiguan.data.session.SessionStore
import com.rennonex.zhiguan.ui.kit.ZKV

internal class PersonalInfoDetails(
    private val app: AppViewModel,
    private val u: UserInfo?,
    private val phone: MutableState<String>,
    private val email: MutableState<String>,
) {

    @Composable
    operator fun invoke(scope: ColumnScope) {
        ZKV("姓名", app.userName.value.ifBlank { "—" })
        // Uses the fetched user's login name first, then the session's, then a dash.
        ZKV("登录账号", u?.username ?: SessionStore.username ?: "—")
        ZKV("员工编号", SessionStore.employeeNo ?: "—")
        ZKV("岗位", app.userPos.value.ifBlank { "—" })
        ZKV("手机号", phone.value.ifBlank { "—" })
        ZKV("邮箱", email.value.ifBlank { "—" })
        // A non-null session org name is shown as it is. Only when it is null does the tenant
        // name, or a dash, appear.
        ZKV("所属组织", SessionStore.orgName ?: app.tenantName.value.ifBlank { "—" })
        ZKV("租户", app.tenantName.value.ifBlank { "—" })
        // A null user or null roles gives null, which orEmpty turns into a dash. An empty role
        // list joins to "" and also becomes a dash.
        val rolesText = u?.roles?.map { Fmt.roleLabel(it) }?.joinToString("、")
        ZKV("角色", rolesText.orEmpty().ifBlank { "—" })
    }
}
