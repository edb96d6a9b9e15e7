/*
 * Returns a ColumnScope lambda that heads a testing-entry form. It shows the template name, or a
 * default title when the name is null, and the number of fields the user must fill in.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rennonex.zhiguan.data.remote.RawDataTemplate
import com.rennonex.zhiguan.data.remote.RawDataTemplateField
import com.rennonex.zhiguan.ui.theme.TH2
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut

/**
 * Only derived == true excludes a field, so null counts as an input item; fields with derived
 * true, false and null give a count of 2.
 */
internal fun summaryContent(template: RawDataTemplate, fields: List<RawDataTemplateField>): @Composable ColumnScope.() -> Unit = {
    Text(template.templateName ?: "检测录入模板", color = ZInk, style = TH2)
    Spacer(Modifier.height(6.dp))
    // 派生字段不计入录入项
    val count = fields.count { it.derived != true }
    Text("共 " + count + " 个录入项，提交后进入预判与归档。", color = ZMut, style = TSmall)
}
