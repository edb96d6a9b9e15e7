package com.rennonex.zhiguan.ui.auth

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.rennonex.zhiguan.data.remote.TenantChoice

// Reads and writes of the login screen's state holders, as its extracted pieces call them.
internal fun readAccount(s: MutableState<String>): String = s.value
internal fun readMode(s: MutableState<String>): String = s.value
internal fun readPassword(s: MutableState<String>): String = s.value
internal fun readPhone(s: MutableState<String>): String = s.value
internal fun readSmsCode(s: MutableState<String>): String = s.value
internal fun readTenants(s: MutableState<List<TenantChoice>>): List<TenantChoice> = s.value
internal fun readPwdShown(s: MutableState<Boolean>): Boolean = s.value
internal fun readSending(s: MutableState<Boolean>): Boolean = s.value
internal fun readCountdown(s: MutableIntState): Int = s.intValue
internal fun writePwdShown(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun writeSending(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun writeCountdown(s: MutableIntState, v: Int) { s.intValue = v }
internal fun writeDevHint(s: MutableState<String>, v: String) { s.value = v }
internal fun writeSmsCode(s: MutableState<String>, v: String) { s.value = v }
internal fun writeSmsError(s: MutableState<String>, v: String) { s.value = v }
