/*
 * Renders the profile screen's menu as a fixed column of setting rows. Each row has an icon, a
 * title and a subtitle, and a tap navigates the held NavHostController to a route string. The
 * order of the calls sets the top-to-bottom order on screen. The invoke operator lets an instance
 * be called like a composable content lambda inside a card's ColumnScope.
 */
package com.rennonex.zhiguan.ui.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Draw
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import com.rennonex.zhiguan.ui.kit.ZDivider
import com.rennonex.zhiguan.ui.kit.ZSettingRow

// profile/ProfileScreen threads a rendering lambda through to ZCard's ColumnScope receiver.
internal class ProfileScreenSettingsContent(private val nav: NavHostController) {
    /**
     * Composition only builds the rows. Each onClick lambda captures nav and runs only on a tap,
     * so no navigation happens while composing.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Each route string must match a destination registered in nav's graph, or navigate throws
        // IllegalArgumentException when the row is tapped.
        ZSettingRow(Icons.Filled.People, "通讯录", "员工档案", onClick = { nav.navigate("contacts") })
        // Dividers sit only between rows, so the 14 rows get 13 dividers. Adding a row means
        // adding one divider next to it.
        ZDivider()
        ZSettingRow(Icons.Filled.QrCodeScanner, "扫码登录电脑端", "扫 PC 登录二维码", onClick = { nav.navigate("qr_login") })
        ZDivider()
        ZSettingRow(Icons.Filled.BarChart, "业绩看板", "月度绩效", onClick = { nav.navigate("performance") })
        ZDivider()
        // This row reuses the People icon from the contacts row, so the titles and routes are what
        // tell the two apart.
        ZSettingRow(Icons.Filled.People, "客户贡献", "收入 / 成本 / 利润", onClick = { nav.navigate("customer_contribution") })
        ZDivider()
        ZSettingRow(Icons.Filled.Schedule, "我的工时", "咨询项目", onClick = { nav.navigate("work_hours") })
        ZDivider()
        ZSettingRow(Icons.Filled.MenuBook, "培训课程", "学时与证书", onClick = { nav.navigate("trainings") })
        ZDivider()
        ZSettingRow(Icons.Filled.Draw, "在线签名", "签章与手写签名", onClick = { nav.navigate("signature") })
        ZDivider()
        ZSettingRow(Icons.Filled.List, "我的申请", "", onClick = { nav.navigate("my_applications") })
        ZDivider()
        ZSettingRow(Icons.Filled.Home, "我的项目", "", onClick = { nav.navigate("projects") })
        ZDivider()
        ZSettingRow(Icons.Filled.Info, "数据看板", "", onClick = { nav.navigate("report") })
        ZDivider()
        ZSettingRow(Icons.Filled.Apps, "业务应用", "投诉 / 合同 / 工单等", onClick = { nav.navigate("biz_hub") })
        ZDivider()
        ZSettingRow(Icons.Filled.HelpOutline, "帮助中心", "新手指引 / 常见问题", onClick = { nav.navigate("help") })
        ZDivider()
        ZSettingRow(Icons.Filled.Settings, "设置", "", onClick = { nav.navigate("settings") })
        ZDivider()
        // This is the last row, so no divider follows it.
        ZSettingRow(Icons.Filled.AccountCircle, "账号信息", "", onClick = { nav.navigate("personal_info") })
    }
}
