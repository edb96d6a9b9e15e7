/*
 * Shows the confirmation after feedback is submitted, placed directly into the caller's Column. It
 * consists of a success heading, a one-line thanks, and a back button. It follows the ticket
 * confirmation layout with shorter text and default line height.
 */
package com.rennonex.zhiguan.ui.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.theme.TH2
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZSuccess

/**
 * 反馈已提交内容
 */
@Composable
internal fun ColumnScope.FeedbackDoneContent(
    nav: NavHostController,
) {
    Text(
        text = "反馈已提交",
        style = TH2,
        color = ZSuccess,
    )
    Spacer(modifier = Modifier.height(8.dp))
    Text(
        text = "感谢你的反馈，我们会尽快处理。",
        style = TSmall,
        color = ZMut,
    )
    Spacer(modifier = Modifier.height(16.dp))
    // Pops a single back stack entry, leaving this screen for the one that opened it.
    ZPrimaryButton(
        text = "返回",
        onClick = { nav.popBackStack() },
    )
}
