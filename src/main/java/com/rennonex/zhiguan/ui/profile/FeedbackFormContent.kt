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
 * Not composable itself: it returns a ColumnScope lambda, and the state values are read inside
 * that lambda, so edits recompose the caller's column. Each option repeats one string in its first
 * two Triple fields, so the stored category is that text. Nothing here checks that the content is
 * filled in. Photo list changes and toast messages go back through the state holders.
 */
internal fun FeedbackFormContent(
    categoryState: MutableState<String>,
    contentState: MutableState<String>,
    contactState: MutableState<String>,
    photosState: MutableState<List<String>>,
    toastState: MutableState<String>,
): @Composable ColumnScope.() -> Unit = {
    Text(
        "反馈类型",
        color = ZInk,
        style = TH3
    )
    Spacer(modifier = Modifier.height(10.dp))
    ZChips(
        options = listOf(
            Triple("功能建议", "功能建议", null),
            Triple("使用问题", "使用问题", null),
            Triple("数据错误", "数据错误", null),
            Triple("其他", "其他", null),
        ),
        selected = categoryState.value,
        onSelect = { categoryState.value = it }
    )
    Spacer(modifier = Modifier.height(14.dp))
    ZFormLabel(
        required = true,
        text = "反馈内容"
    )
    ZField(
        placeholder = "请描述你遇到的问题或建议",
        value = contentState.value,
        onValueChange = { contentState.value = it },
        singleLine = false,
        minHeight = 96
    )
    Spacer(modifier = Modifier.height(12.dp))
    ZFormLabel(
        text = "联系方式",
        required = false,
        hint = "选填"
    )
    ZField(
        placeholder = "手机号 / 邮箱",
        value = contactState.value,
        onValueChange = { contactState.value = it }
    )
    Spacer(modifier = Modifier.height(14.dp))
    ZFormLabel(
        text = "截图",
        required = false,
        hint = "选填"
    )
    PhotoUploader(
        bizDomain = "feedback",
        photos = photosState.value,
        onChange = { photosState.value = it },
        onToast = { toastState.value = it }
    )
}
