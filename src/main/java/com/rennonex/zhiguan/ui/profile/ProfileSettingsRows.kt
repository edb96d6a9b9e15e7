/*
 * Lists five tappable settings rows with dividers between them. Each row navigates to its own
 * route on the shared nav controller.
 */
package com.rennonex.zhiguan.ui.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Star
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.ui.kit.ZDivider
import com.rennonex.zhiguan.ui.kit.ZSettingRow

internal class ProfileSettingsRows(
    private val navController: NavHostController
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Each route string must match a destination in the nav graph. Navigating to an
        // unregistered route throws at tap time.
        ZSettingRow(Icons.Filled.Star, "我的工资条", "查看明细", onClick = { navController.navigate("payslip") })
        // Dividers go only between rows, so there are four dividers for five rows and none after
        // the last.
        ZDivider()
        ZSettingRow(Icons.Filled.DateRange, "考勤确认", "月度", onClick = { navController.navigate("attendance") })
        ZDivider()
        ZSettingRow(Icons.Filled.Edit, "专项附加扣除", "", onClick = { navController.navigate("tax") })
        ZDivider()
        ZSettingRow(Icons.Filled.Lock, "银行卡管理", "", onClick = { navController.navigate("bank") })
        ZDivider()
        ZSettingRow(Icons.Filled.DateRange, "报销记录", "状态跟踪", onClick = { navController.navigate("expense_record") })
    }
}
