/*
 * Draws the app's bottom tab bar from a fixed list of five routes, labels and icons. The caller
 * passes in the current route and the unread count, and gets the tapped route back. The bar itself
 * holds no state and does no navigation. Only the messages tab can carry a red count badge.
 */
package com.rennonex.zhiguan.ui.nav

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Assignment
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Work
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rennonex.zhiguan.ui.theme.TCap
import com.rennonex.zhiguan.ui.theme.ZCard
import com.rennonex.zhiguan.ui.theme.ZDanger
import com.rennonex.zhiguan.ui.theme.ZFaint
import com.rennonex.zhiguan.ui.theme.ZLine
import com.rennonex.zhiguan.ui.theme.ZPurple

/** 底部五个 tab：路由、文字、图标，顺序同 [Routes.TABS]。 */
private val TAB_ITEMS: List<Triple<String, String, ImageVector>> = listOf(
    Triple(Routes.HOME, "工作台", Icons.Filled.Home),
    Triple(Routes.TODOS, "待办", Icons.AutoMirrored.Filled.Assignment),
    Triple(Routes.FIELD, "现场", Icons.Filled.Work),
    Triple(Routes.MESSAGES, "消息", Icons.AutoMirrored.Filled.Chat),
    Triple(Routes.PROFILE, "我的", Icons.Filled.Person),
)

/**
 * 底部导航栏：当前 tab 为紫色；「消息」上显示未读数角标（0 不显示，超过 99 显示 99+）。
 * 点击回调目标路由，由调用方负责导航。
 */
@Composable
fun BottomBar(currentRoute: String?, unreadCount: Int, onNavigate: (String) -> Unit) {
    // The background sits on the outer column, so it also covers the navigation bar inset below
    // the row, and the divider draws above the tabs.
    Column(Modifier.fillMaxWidth().background(ZCard)) {
        HorizontalDivider(thickness = 1.dp, color = ZLine)
        // navigationBarsPadding comes before height, so the 56dp is the tab area itself and the
        // inset is added below it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .height(56.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Tabs follow list order, each with weight 1f, so each of the five takes a fifth of
            // the width.
            TAB_ITEMS.forEach { (route, label, icon) ->
                val selected = Routes.tabOf(currentRoute) == route
                // Selection compares the tab's route with Routes.tabOf(currentRoute), not with
                // currentRoute directly, and the icon and label share this tint.
                val tint = if (selected) ZPurple else ZFaint
                // Role.Tab gives accessibility services tab semantics. Tapping the tab that is
                // already selected still calls onNavigate.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .clickable(role = Role.Tab) { onNavigate(route) },
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The Box lets the badge align to the icon's top end and then move 10dp right
                    // and 4dp up, so it overlaps the icon's corner without widening the tab.
                    Box {
                        Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(24.dp))
                        // A count of 0 or less shows nothing, 1 to 99 show the number, and 100 or
                        // more show 99+; for example, 130 becomes 99+.
                        if (route == Routes.MESSAGES && unreadCount > 0) {
                            Text(
                                if (unreadCount > 99) "99+" else unreadCount.toString(),
                                color = Color.White,
                                fontSize = 9.sp,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .offset(x = 10.dp, y = (-4).dp)
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(ZDanger)
                                    .padding(horizontal = 4.dp),
                            )
                        }
                    }
                    Spacer(Modifier.height(2.dp))
                    Text(label, style = TCap, color = tint)
                }
            }
        }
    }
}
