/*
 * Renders an employee's contact section as a column: a heading, then either the phone number with
 * a pill-shaped button that opens the dialer or a muted placeholder, then the email row. The class
 * holds the record and a Context, and Content is an extension on ColumnScope, so it can only be
 * called inside a Column's content with an instance in scope.
 */
package com.rennonex.zhiguan.ui.contacts

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rennonex.zhiguan.data.remote.EmployeeRecord
import com.rennonex.zhiguan.ui.kit.ZKV
import com.rennonex.zhiguan.ui.theme.TBodyStrong
import com.rennonex.zhiguan.ui.theme.TH3
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZPurple
import com.rennonex.zhiguan.ui.theme.ZPurpleSoft

/** 员工联系信息（纯 Composable）。 */
internal class EmployeeContactContent(
    private val e: EmployeeRecord,
    private val context: Context,
) {
    @Composable
    fun ColumnScope.Content() {
        Text("联系方式", style = TH3, color = ZInk)
        Spacer(Modifier.height(8.dp))
        // Null, empty and whitespace-only numbers all fall through to the placeholder.
        if (!e.phone.isNullOrBlank()) {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f takes the row's leftover width, so the dial button sits at the right
                // edge.
                Text(e.phone, style = TBodyStrong, color = ZInk, modifier = Modifier.weight(1f))
                // ACTION_DIAL only pre-fills the dialer and places no call; runCatching swallows
                // failures such as no app handling the intent, so the tap then does nothing. Clip
                // comes before background to round it, and padding after clickable keeps the whole
                // pill tappable.
                Box(
                    modifier = Modifier.clip(RoundedCornerShape(50)).background(ZPurpleSoft)
                        .clickable { runCatching { context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${e.phone}"))) } }
                        .padding(horizontal = 14.dp, vertical = 7.dp),
                ) { Text("拨号", fontSize = 12.sp, fontWeight = FontWeight.Bold, color = ZPurple) }
            }
        } else {
            Text("未登记手机号", style = TSmall, color = ZMut)
        }
        Spacer(Modifier.height(8.dp))
        // A null email shows a dash.
        ZKV("邮箱", e.email ?: "—")
    }
}
