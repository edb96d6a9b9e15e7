/*
 * Keeps the employee's login session, profile fields and app preferences in one private
 * SharedPreferences file. Each key is exposed as a property whose getter reads the file and whose
 * setter writes one entry asynchronously with apply. init must run before any other member,
 * because every accessor goes through the lateinit sp. clear acts as logout: it saves the
 * remember, biometric, app-lock and timestamp values, wipes the file, then writes those values
 * back, so every other key falls back to its getter default.
 */
package com.rennonex.zhiguan.data.session

import android.content.Context
import android.content.SharedPreferences

object SessionStore {
    private const val PREF = "zd_employee_session"
    private const val K_TOKEN = "access_token"
    private const val K_REFRESH = "refresh_token"
    private const val K_TENANT = "tenant_id"
    private const val K_NAME = "display_name"
    private const val K_USERNAME = "username"
    private const val K_DEPT = "department"
    private const val K_POSITION = "position"
    private const val K_PHONE = "phone"
    private const val K_EMPLOYEE_ID = "employee_id"
    private const val K_EMPLOYEE_NO = "employee_no"
    private const val K_ORG = "org_name"
    private const val K_ROLES = "roles"

    // 记住我：登出后保留上次账号名
    private const val K_REMEMBER = "remember_account"
    private const val K_LAST_ACCOUNT = "last_account"

    // 推送通知分项开关（默认开）
    private const val K_NOTIFY_TODO = "notify_todo"
    private const val K_NOTIFY_APPROVAL = "notify_approval"
    private const val K_NOTIFY_SYSTEM = "notify_system"

    // 设备标识
    private const val K_DEVICE = "device_id"

    // 生物识别：是否开启「指纹/面容登录」
    private const val K_BIOMETRIC_LOGIN = "biometric_login"

    // App 锁
    private const val K_APP_LOCK = "app_lock_enabled"
    private const val K_APP_LOCK_TIMEOUT = "app_lock_timeout_min" // 后台多少分钟后锁，默认5
    private const val K_LAST_BG_AT = "last_background_at" // 上次切到后台的时间戳(ms)
    private const val K_LAST_LOGIN_AT = "last_login_at"   // 上次登录成功的时间戳(ms)

    /**
     * Reading any property before init throws UninitializedPropertyAccessException, and calling
     * init again just reassigns the same named file.
     */
    private lateinit var sp: SharedPreferences
    /**
     * Using applicationContext means the store does not hold on to an Activity that was passed in
     * as context.
     */
    fun init(context: Context) { sp = context.applicationContext.getSharedPreferences(PREF, Context.MODE_PRIVATE) }

    /** 底层 SharedPreferences，供模块内直接读写 */
    internal val raw: SharedPreferences get() = sp

    /**
     * Assigning null passes null to putString, which SharedPreferences treats as removing the key,
     * so the getter then returns null.
     */
    var token: String?
        get() = sp.getString(K_TOKEN, null)
        set(v) = sp.edit().putString(K_TOKEN, v).apply()

    var refreshToken: String?
        get() = sp.getString(K_REFRESH, null)
        set(v) = sp.edit().putString(K_REFRESH, v).apply()

    var tenantId: String?
        get() = sp.getString(K_TENANT, null)
        set(v) = sp.edit().putString(K_TENANT, v).apply()

    var displayName: String?
        get() = sp.getString(K_NAME, null)
        set(v) = sp.edit().putString(K_NAME, v).apply()

    var username: String?
        get() = sp.getString(K_USERNAME, null)
        set(v) = sp.edit().putString(K_USERNAME, v).apply()

    var department: String?
        get() = sp.getString(K_DEPT, null)
        set(v) = sp.edit().putString(K_DEPT, v).apply()

    var position: String?
        get() = sp.getString(K_POSITION, null)
        set(v) = sp.edit().putString(K_POSITION, v).apply()

    var phone: String?
        get() = sp.getString(K_PHONE, null)
        set(v) = sp.edit().putString(K_PHONE, v).apply()

    var employeeId: String?
        get() = sp.getString(K_EMPLOYEE_ID, null)
        set(v) = sp.edit().putString(K_EMPLOYEE_ID, v).apply()

    var employeeNo: String?
        get() = sp.getString(K_EMPLOYEE_NO, null)
        set(v) = sp.edit().putString(K_EMPLOYEE_NO, v).apply()

    var orgName: String?
        get() = sp.getString(K_ORG, null)
        set(v) = sp.edit().putString(K_ORG, v).apply()

    /**
     * Roles are stored as a string set, so duplicates collapse and order is lost: writing
     * ["a","b","a"] reads back two entries in set order. A missing key gives an empty list.
     */
    var roles: List<String>
        get() = sp.getStringSet(K_ROLES, emptySet())?.toList() ?: emptyList()
        set(v) = sp.edit().putStringSet(K_ROLES, v.toSet()).apply()

    // ---- 记住我 ----
    var rememberAccount: Boolean
        get() = sp.getBoolean(K_REMEMBER, true)
        set(v) = sp.edit().putBoolean(K_REMEMBER, v).apply()

    var lastAccount: String?
        get() = sp.getString(K_LAST_ACCOUNT, null)
        set(v) = sp.edit().putString(K_LAST_ACCOUNT, v).apply()

    // ---- 设备标识 ----
    var deviceId: String?
        get() = sp.getString(K_DEVICE, null)
        set(v) = sp.edit().putString(K_DEVICE, v).apply()

    // ---- 推送通知分项开关 ----
    var notifyTodo: Boolean
        get() = sp.getBoolean(K_NOTIFY_TODO, true)
        set(v) = sp.edit().putBoolean(K_NOTIFY_TODO, v).apply()

    var notifyApproval: Boolean
        get() = sp.getBoolean(K_NOTIFY_APPROVAL, true)
        set(v) = sp.edit().putBoolean(K_NOTIFY_APPROVAL, v).apply()

    var notifySystem: Boolean
        get() = sp.getBoolean(K_NOTIFY_SYSTEM, true)
        set(v) = sp.edit().putBoolean(K_NOTIFY_SYSTEM, v).apply()

    // ---- 生物识别 ----
    var biometricLogin: Boolean
        get() = sp.getBoolean(K_BIOMETRIC_LOGIN, false)
        set(v) = sp.edit().putBoolean(K_BIOMETRIC_LOGIN, v).apply()

    // ---- App 锁 ----
    var appLockEnabled: Boolean
        get() = sp.getBoolean(K_APP_LOCK, true)
        set(v) = sp.edit().putBoolean(K_APP_LOCK, v).apply()
    /** 后台超过多少分钟重新锁屏 */
    var appLockTimeoutMinutes: Int
        get() = sp.getInt(K_APP_LOCK_TIMEOUT, 5)
        set(v) = sp.edit().putInt(K_APP_LOCK_TIMEOUT, v).apply()
    /**
     * This is a millisecond timestamp, and 0 means no value has been recorded yet.
     */
    var lastBackgroundAt: Long
        get() = sp.getLong(K_LAST_BG_AT, 0L)
        set(v) = sp.edit().putLong(K_LAST_BG_AT, v).apply()

    /** 上次登录成功的时间戳（ms） */
    var lastLoginAt: Long
        get() = sp.getLong(K_LAST_LOGIN_AT, 0L)
        set(v) = sp.edit().putLong(K_LAST_LOGIN_AT, v).apply()

    /**
     * Only the access token decides login state: a token made of spaces counts as logged out, and
     * the refresh token is not checked.
     */
    val isLoggedIn: Boolean get() = !token.isNullOrBlank()

    /** 登出：清空会话，但按 rememberAccount 决定是否保留 lastAccount；保留 remember 开关本身。 */
    fun clear() {
        // These values must be read before the wipe below, because afterwards the getters would
        // return defaults. With rememberAccount off, the last account is dropped here.
        val keepAccount = if (rememberAccount) lastAccount else null
        // The choice is written back explicitly so that a false survives, since after clearing the
        // getter would default to true.
        val keepRemember = rememberAccount
        // 生物识别/App锁 等安全开关跨登出保留
        val keepBio = biometricLogin
        // The lock switch defaults to true, so carrying it over changes the result only when the
        // user had turned it off.
        val keepLock = appLockEnabled
        val keepLockMin = appLockTimeoutMinutes
        val keepBgAt = lastBackgroundAt
        // Because the last login time is kept, it still reports the previous session after logout
        // instead of resetting to 0.
        val keepLoginAt = lastLoginAt
        // This removes every key, including deviceId and the three notification switches, which
        // are not restored: afterwards deviceId reads null and the switches read true.
        sp.edit().clear().apply()
        // 重新写回保留项
        sp.edit().putBoolean(K_REMEMBER, keepRemember).apply()
        // When no account is kept, the key stays absent and lastAccount reads null.
        if (keepAccount != null) sp.edit().putString(K_LAST_ACCOUNT, keepAccount).apply()
        // apply updates the in-memory values at once, so reads right after clear see the restored
        // entries even though the disk write is asynchronous.
        sp.edit()
            .putBoolean(K_BIOMETRIC_LOGIN, keepBio)
            .putBoolean(K_APP_LOCK, keepLock)
            .putInt(K_APP_LOCK_TIMEOUT, keepLockMin)
            .putLong(K_LAST_BG_AT, keepBgAt)
            .putLong(K_LAST_LOGIN_AT, keepLoginAt)
            .apply()
    }
}
