/*
 * Renders the sample photo block of a field form, with a heading, a hint and a photo uploader.
 * Both the photo list and the toast text live in caller-owned MutableState, so they outlive this
 * section.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.material3.Text
import androidx.compose.ui.unit.dp
import com.rennonex.zhiguan.ui.common.PhotoUploader
import com.rennonex.zhiguan.ui.theme.TH3
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut

/** 样品照片上传 */
internal class SamplePhotosSection(
    private val photos: MutableState<List<String>>,
    private val toast: MutableState<String>,
) {
    @Composable
        operator fun invoke(scope: ColumnScope) {
        Text("样品照片", color = ZInk, style = TH3)
        Spacer(Modifier.height(4.dp))
        Text("拍摄样品外观、标签与封样状态，便于后续追溯。", color = ZMut, style = TSmall)
        Spacer(Modifier.height(12.dp))
        // The uploader gets the current list and replaces the whole list through the callback, so
        // whoever owns photos sees every change. Its messages go into toast for the caller to
        // show.
        PhotoUploader(photos.value, { photos.value = it }, bizDomain = "testing-sample", onToast = { toast.value = it })
    }
}
