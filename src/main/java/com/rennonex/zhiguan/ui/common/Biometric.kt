package com.rennonex.zhiguan.ui.common

import android.content.Context
import android.content.ContextWrapper
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/** 指纹 / 面容，或锁屏密码兜底。 */
private const val AUTHENTICATORS = BIOMETRIC_WEAK or DEVICE_CREDENTIAL

/** 沿 ContextWrapper 链找到承载界面的 FragmentActivity；找不到返回 null。 */
fun Context.findFragmentActivity(): FragmentActivity? {
    var c: Context? = this
    while (c is ContextWrapper) {
        if (c is FragmentActivity) return c
        c = c.baseContext
    }
    return null
}

/** 本机是否已录入指纹、面容或锁屏密码，可以发起验证。 */
fun Context.biometricReady(): Boolean =
    BiometricManager.from(this).canAuthenticate(AUTHENTICATORS) == BiometricManager.BIOMETRIC_SUCCESS

/**
 * 在所在的 FragmentActivity 上弹出系统生物识别验证。
 *
 * 返回是否已弹出：设备未就绪或找不到 Activity 时返回 false，此时两个回调都不会被调用。
 * 验证通过回调 [onSuccess]；取消或出错回调 [onError]（系统给出的文案）。单次识别失败时弹窗留着让用户重试。
 */
fun Context.promptBiometric(
    title: String,
    subtitle: String,
    onSuccess: () -> Unit,
    onError: (String) -> Unit,
): Boolean {
    val activity = findFragmentActivity() ?: return false
    if (!activity.biometricReady()) return false
    return runCatching {
        val prompt = BiometricPrompt(
            activity,
            ContextCompat.getMainExecutor(activity),
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) = onSuccess()
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) = onError(errString.toString())
            },
        )
        val info = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setSubtitle(subtitle)
            .setAllowedAuthenticators(AUTHENTICATORS)
            .build()
        prompt.authenticate(info)
    }.isSuccess
}
