/*
 * Renders the header block of a sample trace as children of a column: a status tag, a title, then
 * key-value rows for the sample's fields. Every value reads through trace.sample, which may be
 * null, so each row falls back on the passed sampleNo, a dash, or whatever the Fmt helpers return
 * for null.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.SampleTrace
import com.rennonex.zhiguan.ui.kit.ZKV
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZTone
import com.rennonex.zhiguan.ui.theme.TH2
import com.rennonex.zhiguan.ui.theme.ZInk

internal class SampleTraceHeaderContent(
    private val trace: SampleTrace,
    private val sampleNo: String,
) {

    @Composable
    operator fun invoke(scope: ColumnScope) {
        ZTag(Fmt.sampleStatusLabel(trace.sample?.sampleStatus), ZTone.Blue)
        Spacer(Modifier.height(10.dp))
        // With no sample record, the title is built from sampleNo instead of being left blank.
        Text(trace.sample?.sampleName ?: "样品 $sampleNo", color = ZInk, style = TH2)
        Spacer(Modifier.height(10.dp))
        ZKV("样品编号", trace.sample?.sampleNo ?: sampleNo)
        ZKV("样品类型", Fmt.sampleTypeLabel(trace.sample?.sampleType))
        // listOfNotNull drops a missing quantity or unit, so quantity 5 with unit g gives "5 g", a
        // unit alone gives "g", and neither gives an empty string.
        ZKV("数量", listOfNotNull(trace.sample?.quantity?.toString(), trace.sample?.unit).joinToString(" "))
        ZKV("存放位置", trace.sample?.location ?: "—")
        ZKV("存储条件", trace.sample?.storageCondition ?: "—")
        ZKV("接收时间", Fmt.shortTime(trace.sample?.receivedAt))
    }

}
