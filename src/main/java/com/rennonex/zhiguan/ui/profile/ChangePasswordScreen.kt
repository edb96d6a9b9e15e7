/*
 * Collects the old and new passwords in local Compose state and checks them on the client. It then
 * changes the password through the auth repository and logs out. The user id comes from the app
 * view model, or from a fresh Repos.Auth.me call when none is cached. busy drives the button's
 * loading state during the request, and any failure appears as text under the form.
 */
package com.rennonex.zhiguan.ui.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.AppViewModel
import com.rennonex.zhiguan.data.remote.ApiException
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZField
import com.rennonex.zhiguan.ui.kit.ZFormLabel
import com.rennonex.zhiguan.ui.kit.ZPage
import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.kit.ZTopBar
import com.rennonex.zhiguan.ui.theme.TCap
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZDanger
import com.rennonex.zhiguan.ui.theme.ZFaint
import kotlinx.coroutines.launch

/** 修改登录密码：需原密码；成功后退出登录，用新密码重新登录。 */
@Composable
fun ChangePasswordScreen(nav: NavHostController, app: AppViewModel) {
    // The scope belongs to this screen's composition, so leaving the screen cancels a request
    // still in flight.
    val scope = rememberCoroutineScope()
    var oldPwd by remember { mutableStateOf("") }
    var newPwd by remember { mutableStateOf("") }
    var confirmPwd by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    // An empty error hides the message line; each submit either sets a new error or clears it.
    var error by remember { mutableStateOf("") }

    ZPage {
        ZTopBar("修改登录密码", { nav.popBackStack() })
        // Weight 1f gives the form the space below the top bar, and scrolling keeps the button
        // reachable on short screens.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(18.dp)) {
            ZCard(padding = 16.dp) {
                ZFormLabel("原密码", required = true)
                ZField(oldPwd, { oldPwd = it }, "请输入原密码", isPassword = true)
                ZFormLabel("新密码", required = true, hint = "至少 8 位，含字母和数字")
                ZField(newPwd, { newPwd = it }, "请输入新密码", isPassword = true)
                ZFormLabel("确认新密码", required = true)
                ZField(confirmPwd, { confirmPwd = it }, "请再次输入新密码", isPassword = true)
            }
            if (error.isNotBlank()) {
                Spacer(Modifier.height(10.dp))
                Text(error, style = TSmall, color = ZDanger, lineHeight = 16.sp)
            }
            Spacer(Modifier.height(16.dp))
            ZPrimaryButton("确认修改", loading = busy, onClick = {
                when {
                    // Checks run in order: a blank old or new password first, then a mismatch. So
                    // an empty confirmation with a non-empty new password fails as a mismatch.
                    oldPwd.isEmpty() || newPwd.isEmpty() -> error = "请输入原密码和新密码"
                    newPwd != confirmPwd -> error = "两次输入的新密码不一致"
                    else -> {
                        // busy is set and the error cleared before launching, so the button shows
                        // loading at once.
                        busy = true
                        error = ""
                        scope.launch {
                            try {
                                // The cached user id comes first. If the me call also gives a null
                                // id, the ApiException thrown here is caught below and shown like
                                // any server error.
                                val userId = app.userInfo.value?.id ?: Repos.Auth.me().id
                                    ?: throw ApiException(ApiException.Kind.NotFound, "无法获取当前账号，请重新登录后再试")
                                Repos.Auth.changePassword(userId, oldPwd, newPwd)
                                // The old password no longer works, so the session ends here and
                                // the next login uses the new one.
                                app.logout { nav.navigate("login") { popUpTo(0) { inclusive = true } } }
                            } catch (e: Exception) {
                                // displayMessage turns any caught exception, including the
                                // missing-id one, into the text shown under the form.
                                error = e.displayMessage()
                            } finally {
                                // finally resets busy after success, failure or cancellation
                                // alike, so the button leaves its loading state.
                                busy = false
                            }
                        }
                    }
                }
            })
            Spacer(Modifier.height(10.dp))
            Text("修改成功后将退出登录，请使用新密码重新登录。", style = TCap, color = ZFaint)
        }
    }
}
