/*
 * Renders the confirmation shown once a customer service ticket has been submitted, placed
 * directly into the caller's Column. It shows a success-colored heading, a note that the ticket
 * will be handled within one working day, and a back button. It holds no state, so the caller
 * decides when it replaces the form.
 */
package com.rennonex.zhiguan.ui.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.theme.TH2
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZSuccess

/**
 * 客服工单已提交内容
 */
@Composable
internal fun ColumnScope.CustomerServiceDoneContent(
    nav: NavHostController,
) {
    Text(
        text = "工单已提交",
        style = TH2,
        color = ZSuccess,
    )
    Spacer(modifier = Modifier.height(8.dp))
    // The explicit 18.sp line height keeps this two-clause note evenly spaced when it wraps.
    Text(
        text = "我们会在 1 个工作日内处理，如需补充信息请重新提交并注明。",
        style = TSmall,
        color = ZMut,
        lineHeight = 18.sp,
    )
    Spacer(modifier = Modifier.height(16.dp))
    // Pops one back stack entry, returning to whichever screen opened this one.
    ZPrimaryButton(
        text = "返回",
        onClick = { nav.popBackStack() },
    )
}
