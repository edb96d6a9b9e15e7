/*
 * Draws the ticket form directly into the caller's Column. Every input is bound two-way to a
 * MutableState that the caller owns, so the caller reads the current values at submit time and
 * they survive recomposition. Each widget displays its state value and writes edits straight back,
 * with no trimming or validation here. Upload messages go into the shared toast state rather than
 * being shown locally.
 */
package com.rennonex.zhiguan.ui.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rennonex.zhiguan.ui.common.PhotoUploader
import com.rennonex.zhiguan.ui.kit.ZChips
import com.rennonex.zhiguan.ui.kit.ZField
import com.rennonex.zhiguan.ui.kit.ZFormLabel
import com.rennonex.zhiguan.ui.theme.TH3
import com.rennonex.zhiguan.ui.theme.ZInk

/**
 * 客服工单表单内容
 */
@Composable
internal fun ColumnScope.CustomerServiceFormContent(
    categoryState: MutableState<String>,
    contentState: MutableState<String>,
    contactState: MutableState<String>,
    photosState: MutableState<List<String>>,
    toastState: MutableState<String>,
) {
    Text(
        text = "工单类型",
        style = TH3,
        color = ZInk,
    )
    Spacer(modifier = Modifier.height(10.dp))
    // Each category string is used as both the first and second element of its Triple, with null
    // as the third. The chosen option is stored as the raw category string.
    ZChips(
        options = TICKET_CATEGORIES.map { category -> Triple(category, category, null) },
        selected = categoryState.value,
        onSelect = { category -> categoryState.value = category },
    )
    Spacer(modifier = Modifier.height(14.dp))
    // The required mark is only a label. Nothing here blocks an empty description, so any such
    // check belongs where the states are submitted.
    ZFormLabel("问题描述", required = true)
    ZField(
        value = contentState.value,
        onValueChange = { input -> contentState.value = input },
        placeholder = "请说明发生时间、操作步骤和期望结果",
        singleLine = false,
        minHeight = 110,
    )
    Spacer(modifier = Modifier.height(12.dp))
    ZFormLabel("联系方式", hint = "选填，便于回访")
    // An empty contact is kept as typed, since the label marks this field optional.
    ZField(
        value = contactState.value,
        onValueChange = { input -> contactState.value = input },
        placeholder = "手机号 / 邮箱",
    )
    Spacer(modifier = Modifier.height(14.dp))
    ZFormLabel("截图 / 附件", hint = "选填，最多 6 个")
    // The uploader receives the whole list and hands back a replacement list that overwrites
    // photosState, with uploads tagged under the feedback zone.
    PhotoUploader(
        photos = photosState.value,
        onChange = { photos -> photosState.value = photos },
        bizDomain = "feedback",
        onToast = { message -> toastState.value = message },
    )
}
