/*
 * Supplies one fixed composable body for a Column: a muted small-text paragraph with an 18 sp line
 * height, a 6 dp gap, then a gray tag. It reads no state and takes no parameters, so it shows the
 * same output wherever a caller invokes it inside a ColumnScope.
 */
package com.rennonex.zhiguan.ui.report

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZTone
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZMut

/**
 * The lambda is stored once in this object's val, so every call site reuses the same instance
 * rather than building a new one.
 */
object ReportTrainingNotice {
    // Card body shown while the report data is not available on mobile.
    internal val content: @Composable ColumnScope.() -> Unit = {
        Text(
            text = "\u57f9\u8bad\u8bb0\u5f55\u4e0e\u7ee9\u6548\u770b\u677f\u6682\u672a\u5f00\u653e\u79fb\u52a8\u7aef\u63a5\u53e3\uff0c\u5f53\u524d\u7248\u672c\u4e0d\u5c55\u793a\u6b64\u7c7b\u6570\u636e\u3002",
            color = ZMut,
            lineHeight = 18.sp,
            style = TSmall,
        )
        Spacer(Modifier.height(6.dp))
        ZTag("\u529f\u80fd\u672a\u5f00\u901a", ZTone.Gray)
    }
}
