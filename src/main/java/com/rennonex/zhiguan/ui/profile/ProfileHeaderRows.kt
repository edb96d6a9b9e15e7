/*
 * Draws the two top rows of the profile card inside a caller's Column: the employee number with a
 * link to the personal-info screen, then the organization name. Both values are read from
 * SessionStore as the UI is composed. The class only keeps the nav controller and view model that
 * those rows need.
 */
package com.rennonex.zhiguan.ui.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.AppViewModel
import com.rennonex.zhiguan.data.session.SessionStore
import com.rennonex.zhiguan.ui.theme.TBodyStrong
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZInk2
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZPurple

internal class ProfileHeaderRows(
    private val navController: NavHostController,
    private val appViewModel: AppViewModel
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("员工编号", style = TSmall, color = ZMut, modifier = Modifier.width(72.dp))
            // weight(1f) lets the value take whatever width is left after the fixed 72dp label.
            // This pushes the link to the row's end. A null number shows "—".
            Text(SessionStore.employeeNo ?: "—", style = TBodyStrong, color = ZInk, modifier = Modifier.weight(1f))
            Text("个人信息 ›", color = ZPurple, fontSize = 11.5.sp, modifier = Modifier.clickable { navController.navigate("personal_info") })
        }
        Spacer(Modifier.height(8.dp))
        // Top alignment keeps the label level with the first line if a long organization name
        // wraps.
        Row(verticalAlignment = Alignment.Top) {
            Text("所属组织", style = TSmall, color = ZMut, modifier = Modifier.width(72.dp))
            // Only null falls through. A null orgName uses tenantName unless it is blank, so a
            // blank tenantName leads to "—".
            Text(SessionStore.orgName ?: appViewModel.tenantName.value.takeIf { it.isNotBlank() } ?: "—", style = TSmall, color = ZInk2)
        }
    }
}
