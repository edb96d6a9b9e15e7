/*
 * Wraps two system actions for screens: opening the dialer with a number already filled in, and
 * copying text to the clipboard with a short confirmation toast.
 */
package com.rennonex.zhiguan.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

/** 系统意图小工具：拨号、复制。 */
object IntentUtil {
    /**
     * 打开拨号盘并填好号码（ACTION_DIAL，不需要通话权限）。号码为空时不做任何事；
     * 没有应用能处理时同样忽略。
     */
    fun call(context: Context, phone: String?) {
        if (phone.isNullOrBlank()) return
        runCatching {
            // The number is trimmed so that spaces around it do not end up in the tel: URI. For
            // example, " 13800138000 " becomes tel:13800138000.
            context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${phone.trim()}")))
        }
    }

    /** 把 [text] 复制到剪贴板，并以 Toast 提示 [toast]。 */
    fun copyWithToast(context: Context, text: String, toast: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The toast text is also used as the clip's label, which is the description the clipboard
        // keeps for the clip.
        clipboard.setPrimaryClip(ClipData.newPlainText(toast, text))
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show()
    }
}
