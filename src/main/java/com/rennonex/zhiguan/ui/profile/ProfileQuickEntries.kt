/*
 * Renders the profile page's quick-entry block as two full-width rows of tappable tiles that the
 * caller's Column stacks vertically. Each tile calls navigate on the given controller with a fixed
 * route string, and every tile and spacer takes weight 1f, so each row splits into four equal
 * columns.
 */
package com.rennonex.zhiguan.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController

import com.rennonex.zhiguan.ui.kit.ZQuickEntry
import com.rennonex.zhiguan.ui.kit.ZTone

/**
 * 「我的」页·快捷入口块：两行入口，点击跳转对应路由。
 */
@Composable
internal fun ColumnScope.ProfileQuickEntries(nav: NavHostController) {

                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each route string must match a destination on the controller's graph, since
                    // navigate throws IllegalArgumentException for an unknown route.
                    ZQuickEntry("假", "请假", ZTone.Purple, Modifier.weight(1f)) { nav.navigate("leave") }
                    ZQuickEntry("加", "加班", ZTone.Blue, Modifier.weight(1f)) { nav.navigate("overtime") }
                    ZQuickEntry("补", "补卡", ZTone.Cyan, Modifier.weight(1f)) { nav.navigate("punch_fix") }
                    ZQuickEntry("差", "出差", ZTone.Orange, Modifier.weight(1f)) { nav.navigate("trip") }
                }
                // No gap between the two rows is set here, so vertical spacing comes from the
                // caller's Column.
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    ZQuickEntry("销", "报销", ZTone.Green, Modifier.weight(1f)) { nav.navigate("expense") }
                    ZQuickEntry("外", "外出", ZTone.Cyan, Modifier.weight(1f)) { nav.navigate("out_trip") }
                    // These two weighted spacers fill the last two of four slots, keeping the two
                    // tiles at the same width and columns as those above. Without them, each tile
                    // would stretch to half the row.
                    Spacer(Modifier.weight(1f))
                    Spacer(Modifier.weight(1f))
                }
}
