/*
 * Provides Compose helpers and string mappers for screens. rememberRemote runs a suspend loader
 * and reports its progress as Loading, then Success or Failed, through one MutableState tied to
 * the given keys. ZToastAuto shows each new message for two seconds. toneOf and priorityLabel turn
 * backend codes into kit colours and Chinese labels. friendlyMessage turns a thrown error into
 * user text, keyed on its exception type and ApiException kind.
 */
package com.rennonex.zhiguan.ui.kit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.data.remote.ApiException
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.remote.friendlyNetworkMessage
import java.io.IOException
import kotlinx.coroutines.delay

/**
 * 把一次异步加载绑到 [UiState]：先置 Loading -> 拿数据转 Success / 抛错转
 * Failed（文案取 displayMessage）。keys 变化时重新加载。
 */
@Composable
fun <T> rememberRemote(
    vararg keys: Any?,
    loader: suspend () -> T,
): MutableState<UiState<T>> {
    // The state is rebuilt whenever any key changes, so results from earlier keys never carry
    // over.
    val state = remember(*keys) { mutableStateOf<UiState<T>>(UiState.Loading) }
    LaunchedEffect(*keys) {
        state.value = UiState.Loading
        state.value = try {
            UiState.Success(loader())
        } catch (e: Exception) {
            UiState.Failed(e.displayMessage())
        }
    }
    return state
}

/** 后端 tone 字符串 -> kit 语义色。未识别走中性灰。 */
fun toneOf(tone: String?): ZTone = when (tone) {
    "orange" -> ZTone.Orange
    "red" -> ZTone.Red
    "blue" -> ZTone.Blue
    "green" -> ZTone.Green
    "purple" -> ZTone.Purple
    "cyan" -> ZTone.Cyan
    "pink" -> ZTone.Pink
    else -> ZTone.Gray
}

/**
 * 后端优先级原始编码（不区分大小写）映射为中文优先级；未识别返回空串。
 */
fun priorityLabel(raw: String?): String = when (raw?.lowercase()) {
    "high", "p0", "urgent", "critical" -> "高优先级"
    "medium", "p1", "normal" -> "中优先级"
    "low", "p2" -> "低优先级"
    else -> ""
}

/**
 * 自动消失的 Toast 包装。让使用方只管传入消息文本，
 * 显隐与 2 秒自动撤下由包装统一托管；同一条消息只展示一次。
 * 入参 message: 要展示的提示文案；duration: 透传给 ZToast。
 */
@Composable
fun ZToastAuto(message: String, duration: Int = 40) {
    var show by remember { mutableStateOf(false) }
    // This survives recomposition, so passing "A", then "A" again, shows the toast only once; "A"
    // only shows again after a different message comes in between.
    var lastShown by remember { mutableStateOf("") }
    LaunchedEffect(message) {
        if (message.isNotBlank() && message != lastShown) {
            lastShown = message
            show = true
            // A new message during this wait cancels the effect and restarts the 2-second timer.
            delay(2000)
            show = false
        } else show = false   // a blank or repeated message hides the toast, so none stays up
    }
    // Checking blank here as well keeps the toast hidden on a blank message even before the effect
    // has reset show.
    if (show && message.isNotBlank()) {
        ZToast(message, duration)
    }
}

/** 统一的「功能未开通」提示文案。 */
const val NOT_OPEN = "功能未开通"

/**
 * IOException returns early and never reaches the kind switch.
 */
fun Throwable.friendlyMessage(feature: String): String {
    // IO 异常：交给 friendlyNetworkMessage 给出网络提示。
    if (this is IOException) return friendlyNetworkMessage(this)
    // A throwable that is not an ApiException gives a null kind and falls to the else branch,
    // which uses its own message.
    return when ((this as? ApiException)?.kind) {
        // For example, feature "报表" yields 「报表」服务暂未开通（接口已对接）.
        ApiException.Kind.NotFound -> "「$feature」服务暂未开通（接口已对接）"
        ApiException.Kind.Network -> message?.takeIf { it.isNotBlank() } ?: "网络未连接，请检查网络后重试"
        ApiException.Kind.Forbidden -> "当前账号没有「$feature」的访问权限，请联系管理员开通"
        ApiException.Kind.Unauthorized -> "登录已过期，请重新登录"
        ApiException.Kind.Parse -> "「$feature」数据异常，请稍后重试"
        else -> message?.takeIf { it.isNotBlank() } ?: "请求失败，请稍后重试"
    }
}
