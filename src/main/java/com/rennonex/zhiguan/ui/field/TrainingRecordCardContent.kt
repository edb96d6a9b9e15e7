/*
 * Shows training records as a scrolling column of cards. TrainingRecordList creates one private
 * content holder per record and calls its ColumnScope extension inside each ZCard. Each card shows
 * the course name, a summary of type, date and hours, a result tag, and an optional certificate
 * and remark block below the row.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.TrainingRecord
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZKV
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZTone
import com.rennonex.zhiguan.ui.theme.TBodyStrong
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut

private class TrainingRecordCardContent(
    private val record: TrainingRecord
) {

    @Composable
    fun ColumnScope.Content() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(record.trainingName ?: "培训课程", style = TBodyStrong, color = ZInk)
                Spacer(Modifier.height(4.dp))
                // Only null fields are dropped here, not blank ones. The date keeps its first 10
                // characters, and hours go through Fmt.number with 1 as the second argument plus a
                // "学时" suffix. The line shows "—" only when the joined text is blank.
                Text(
                    listOf(
                        record.trainingType,
                        record.trainingDate?.take(10),
                        record.trainingHours?.let { "${Fmt.number(it, 1)} 学时" }
                    ).filterNotNull().joinToString(" · ").ifBlank { "—" },
                    style = TSmall,
                    color = ZMut
                )
            }
            // Only the exact values "pass" or "合格" are green. Any other result, including null,
            // gets a blue tag.
            val passed = record.result == "pass" || record.result == "合格"
            // A null or blank result is labelled "已完成" and, being neither pass value, is shown in
            // blue.
            ZTag(record.result?.takeIf { it.isNotBlank() } ?: "已完成", if (passed) ZTone.Green else ZTone.Blue)
        }
        // Either field alone opens this block. The certificate row is then always drawn and shows
        // "—" when the number is null, even if only a remark was present.
        if (!record.certificateNo.isNullOrBlank() || !record.remark.isNullOrBlank()) {
            Spacer(Modifier.height(8.dp))
            ZKV("证书编号", record.certificateNo ?: "—")
            if (!record.remark.isNullOrBlank()) Text(record.remark, style = TSmall, color = ZMut)
        }
    }
}

/** 培训记录列表：每条一张卡片，可滚动。 */
@Composable
internal fun BoxScope.TrainingRecordList(records: List<TrainingRecord>) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        for (record in records) {
            // `with` puts the holder in scope so its member extension Content can be called. That
            // call needs a ColumnScope receiver, which the card's content lambda must provide.
            ZCard(cornerRadius = 14.dp) { with(TrainingRecordCardContent(record)) { Content() } }
            Spacer(Modifier.height(10.dp))
        }
        // Adds bottom padding after the last card's 10dp spacer. With an empty list, this spacer
        // is the only content.
        Spacer(Modifier.height(20.dp))
    }
}
