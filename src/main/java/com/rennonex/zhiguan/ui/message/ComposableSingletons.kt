package com.rennonex.zhiguan.ui.message

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Compose 编译器为无捕获变量的 lambda 生成的单例缓存；`lambda-N` 下标由编译器生成，无业务语义。
 */
object `ComposableSingletons$MessageScreensKt` {

    /** 列表中 16dp 高的间距项 */
    internal val `lambda-1`: @Composable LazyItemScope.() -> Unit = {
            // The block reads no outer values, so this one shared instance serves every use, and
            // the gap stays a fixed 16dp whatever the list holds.
            Spacer(Modifier.height(16.dp))
        }
}
