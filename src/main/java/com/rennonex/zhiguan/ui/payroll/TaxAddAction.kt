/*
 * Renders a bold purple text action inside a row that sets the passed adding flag to true when
 * tapped.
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

// 新增
@Composable
internal fun RowScope.TaxAddAction(adding: MutableState<Boolean>) {
    Text("新增", color = ZPurple, fontSize = 12.sp, fontWeight = FontWeight.Bold,
        modifier = Modifier
            .clickable { adding.value = true }
            .padding(8.dp),
    )
}
