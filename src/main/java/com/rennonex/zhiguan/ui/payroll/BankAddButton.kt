/*
 * Shows a bold purple "新增" label; tapping it sets the caller-owned adding flag to true, and only
 * the caller ever clears it.
 */
package com.rennonex.zhiguan.ui.payroll

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rennonex.zhiguan.ui.theme.ZPurple

// 顶栏右侧"新增"按钮，点击后进入新增银行卡状态
@Composable
internal fun RowScope.BankAddButton(adding: MutableState<Boolean>) {
    // clickable comes before padding, so the 8dp padding is part of the tap area.
    Text("新增", modifier = Modifier.clickable { adding.value = true }.padding(8.dp), color = ZPurple, fontSize = 12.sp, fontWeight = FontWeight.Bold)
}
