/*
 * Shows the final screen after the scanned login has been approved: a green check icon, a heading,
 * a note telling the user to carry on at the computer, and a full-width finish button. It is
 * declared on ColumnScope, so it goes inside a caller's column, but it lays out its content in its
 * own full-width Column.
 */
package com.rennonex.zhiguan.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.theme.TH3
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZSuccess

/** 已确认 */
@Composable
internal fun ColumnScope.QrLoginDoneContent(nav: NavHostController) {
    // The column fills the width so the button can stretch across it, while the icon and texts are
    // centred horizontally.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            Icons.Filled.CheckCircle,
            contentDescription = "已确认",
            tint = ZSuccess,
            modifier = Modifier.size(52.dp),
        )
        Spacer(Modifier.height(12.dp))
        Text("已确认登录", color = ZInk, style = TH3)
        Spacer(Modifier.height(6.dp))
        Text("请在电脑端继续操作，电脑页面将自动进入系统。",
            color = ZMut, style = TSmall)
        Spacer(Modifier.height(18.dp))
        // Tapping the button only pops the navigation back stack to leave this screen. It triggers
        // no request and clears no state.
        ZPrimaryButton(
            "完成",
            modifier = Modifier.fillMaxWidth(),
            onClick = { nav.popBackStack() },
        )
    }
}
