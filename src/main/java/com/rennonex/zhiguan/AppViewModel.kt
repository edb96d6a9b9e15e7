package com.rennonex.zhiguan

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.rennonex.zhiguan.data.remote.ApiClient
import com.rennonex.zhiguan.data.remote.ApiException
import com.rennonex.zhiguan.data.remote.TenantChoice
import com.rennonex.zhiguan.data.remote.TenantRequiredException
import com.rennonex.zhiguan.data.remote.UserInfo
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.data.session.SessionStore
import com.rennonex.zhiguan.ui.ZViewModel
import com.rennonex.zhiguan.ui.common.AppLock
import kotlinx.coroutines.launch

/**
 * 全局会话状态：启动时调 auth/me 校验 token，决定登录页还是主界面。
 */
class AppViewModel : ZViewModel() {

    val booting = mutableStateOf(true)          // 启动校验中
    val loggedIn = mutableStateOf(false)
    val loggingIn = mutableStateOf(false)
    // 动态用户信息
    val userName = mutableStateOf("")
    val userDept = mutableStateOf("")
    val userPos = mutableStateOf("")
    val userPhone = mutableStateOf("")
    val userEmail = mutableStateOf("")
    val tenantName = mutableStateOf("")
    val userInfo = mutableStateOf<UserInfo?>(null)
    val unread = mutableStateOf(0)
    val loginError = mutableStateOf("")

    /** 多租户账号登录时返回的可选租户列表。 */
    val tenantOptions = mutableStateOf<List<TenantChoice>>(emptyList())

    val gateway: String get() = ApiClient.gateway

    init {
        // Without a stored session there is nothing to verify, so the login page can show at once.
        if (SessionStore.isLoggedIn) bootstrap() else booting.value = false
    }

    private fun bootstrap() {
        viewModelScope.launch {
            try {
                val me = Repos.Auth.me()
                userInfo.value = me; applyUser(me)
                // Runs after applyUser so that non-blank profile values overwrite the position,
                // phone and email taken from auth/me.
                loadEmployeeProfile()
                loggedIn.value = true
                refreshUnread()
            } catch (e: Exception) {
                // 401 → 清会话回登录页；其它错误仍保持登录态
                if (e is ApiException && e.kind == ApiException.Kind.Unauthorized) {
                    SessionStore.clear(); loggedIn.value = false
                } else {
                    loggedIn.value = true
                }
            } finally {
                // Cleared on every outcome so the startup check never stays on screen.
                booting.value = false
            }
        }
    }

    /**
     * @param tenantId 多租户选定租户后重试登录时传入（首次不传）。
     */
    fun login(account: String, password: String, tenantId: String? = null, onSuccess: () -> Unit) {
        if (account.isBlank() || password.isBlank()) { loginError.value = "请输入账号和密码"; return }
        loggingIn.value = true; loginError.value = ""
        viewModelScope.launch {
            try {
                // Only the account is trimmed. The password is sent exactly as typed.
                Repos.Auth.login(account.trim(), password, tenantId)
                afterLogin(account.trim(), onSuccess)
            } catch (e: TenantRequiredException) {
                // 同一账号命中多个租户 → 列出可选租户，由用户选定后带 tenantId 重登
                tenantOptions.value = e.tenants
                loginError.value = e.message ?: "请选择租户后登录"
                loggedIn.value = false
            } catch (e: Exception) {
                loginError.value = e.displayMessage()
                loggedIn.value = false
            } finally {
                loggingIn.value = false
            }
        }
    }

    /** 关闭租户选择：清空可选租户列表。 */
    fun dismissTenantPicker() { tenantOptions.value = emptyList() }

    fun loginBySms(phone: String, code: String, tenantId: String? = null, onSuccess: () -> Unit) {
        // Same flow as password login. Both phone and code are trimmed before sending.
        if (phone.isBlank() || code.isBlank()) { loginError.value = "请输入手机号和验证码"; return }
        loggingIn.value = true; loginError.value = ""
        viewModelScope.launch {
            try {
                Repos.Auth.smsLogin(phone.trim(), code.trim(), tenantId)
                afterLogin(phone.trim(), onSuccess)
            } catch (e: TenantRequiredException) {
                tenantOptions.value = e.tenants
                loginError.value = e.message ?: "请选择租户后登录"
                loggedIn.value = false
            } catch (e: Exception) {
                loginError.value = e.displayMessage()
                loggedIn.value = false
            } finally {
                loggingIn.value = false
            }
        }
    }

    private suspend fun afterLogin(account: String, onSuccess: () -> Unit) {
        // This also clears the picker when the retry that carried a tenantId succeeds.
        tenantOptions.value = emptyList()   // 登录成功后清掉可能的选择器
        SessionStore.lastAccount = account
        val me = Repos.Auth.me()
        userInfo.value = me; applyUser(me)
        loadEmployeeProfile()
        loggedIn.value = true; refreshUnread()
        val now = System.currentTimeMillis()
        SessionStore.lastLoginAt = now
        // Both stamps get the same instant, so any elapsed-time check against the background time
        // counts from this login.
        SessionStore.lastBackgroundAt = now
        AppLock.unlock()
        onSuccess()
    }

    fun quickLogin(onSuccess: () -> Unit, onFailure: (String) -> Unit) {
        if (!SessionStore.isLoggedIn) {
            onFailure("本机没有可用的登录状态，请使用账号密码登录")
            return
        }
        loggingIn.value = true
        loginError.value = ""
        viewModelScope.launch {
            try {
                // Falls back to an empty string when neither value is stored, and that empty
                // string is then saved as the last account.
                val account = SessionStore.lastAccount ?: SessionStore.username ?: ""
                // No credentials are sent: the stored session is checked through auth/me, and a
                // failure there means it can no longer be used.
                afterLogin(account, onSuccess)
            } catch (e: Exception) {
                loginError.value = e.displayMessage()
                onFailure("登录状态已失效，请重新输入密码登录")
            } finally {
                loggingIn.value = false
            }
        }
    }

    fun logout(onDone: () -> Unit = {}) {
        viewModelScope.launch {
            Repos.Auth.logout()
            AppLock.unlock()
            loggedIn.value = false; userInfo.value = null
            userName.value = ""; userDept.value = ""; userPos.value = ""
            userPhone.value = ""; userEmail.value = ""
            onDone()
        }
    }

    /** 会话过期：直接切回登录页。 */
    fun onSessionExpired() { loggedIn.value = false; booting.value = false }

    fun refreshUnread() {
        // On failure the previous count stays unchanged.
        viewModelScope.launch { runCatching { Repos.Message.unreadCount() }.onSuccess { unread.value = it.toInt() } }
    }

    /** 职务/手机/邮箱取自员工档案，非空才覆盖；查询失败则忽略。 */
    private suspend fun loadEmployeeProfile() {
        runCatching { Repos.employeeProfile() }.onSuccess { p ->
            p.positionName?.takeIf { it.isNotBlank() }?.let { userPos.value = it }
            p.phone?.takeIf { it.isNotBlank() }?.let { userPhone.value = it }
            p.email?.takeIf { it.isNotBlank() }?.let { userEmail.value = it }
        }
    }

    private fun applyUser(u: UserInfo) {
        // The first non-null of real name, display name and username is used, in that order.
        userName.value = u.realName ?: u.displayName ?: u.username ?: ""
        userDept.value = u.departmentName ?: ""
        userPos.value = u.positionName ?: ""
        userPhone.value = u.phone ?: ""
        userEmail.value = u.email ?: ""
        tenantName.value = u.tenantName ?: ""
    }

    /**
     * Reads the stored session directly, so this can be true while loggedIn is still false, for
     * example during startup.
     */
    val sessionReady: Boolean get() = SessionStore.isLoggedIn
}
