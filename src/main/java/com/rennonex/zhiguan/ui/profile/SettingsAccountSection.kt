/*
 * Renders four settings rows with dividers between them inside a caller's Column; three rows
 * navigate to fixed routes on the shared NavHostController, and the fourth only raises a flag in
 * caller-owned state.
 */
package com.rennonex.zhiguan.ui.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Phone
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.rennonex.zhiguan.ui.kit.ZDivider
import com.rennonex.zhiguan.ui.kit.ZSettingRow

internal class SettingsAccountSection(
    private val nav: NavHostController,
    private val cacheText: MutableState<String>,
    private val showClear: MutableState<Boolean>
) {
    @Composable
    fun ColumnScope.Content() {
        ZSettingRow(Icons.Filled.Lock, "\u4fee\u6539\u767b\u5f55\u5bc6\u7801", "\u9700\u539f\u5bc6\u7801", onClick = { nav.navigate("change_password") })
        ZDivider()
        // Only sets showClear to true; the caller watching that flag does the clearing, and
        // reading cacheText.value here recomposes this row whenever the caller updates the text.
        ZSettingRow(Icons.Filled.Delete, "\u6e05\u9664\u7f13\u5b58", cacheText.value, onClick = { showClear.value = true })
        ZDivider()
        ZSettingRow(Icons.Filled.Phone, "\u63d0\u4ea4\u5de5\u5355", "\u95ee\u9898\u53cd\u9988\u4e0e\u622a\u56fe", onClick = { nav.navigate("customer_service") })
        ZDivider()
        ZSettingRow(Icons.Filled.Email, "\u610f\u89c1\u53cd\u9988", "", onClick = { nav.navigate("feedback") })
    }
}
