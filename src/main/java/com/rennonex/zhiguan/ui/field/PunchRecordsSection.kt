/*
 * Lists today's punch records from a shared UiState, one ZListRow per record with a
 * PunchRecordTag, or one muted hint line when the list is empty. Titles, subtitles and tag tone
 * all come from Fmt helpers.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.data.remote.AttendancePunchRecord
import com.rennonex.zhiguan.ui.kit.ZDivider
import com.rennonex.zhiguan.ui.kit.ZListRow
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZMut

/** 今日打卡记录：ZListRow + 异常状态 Tag。 */
@Composable
internal fun ColumnScope.PunchRecordsSection(
    recordsState: MutableState<UiState<List<AttendancePunchRecord>>>,
) {
            // Any state other than Success is treated as an empty list, so failures fall into the
            // hint branch below.
            val records = (recordsState.value as? UiState.Success)?.data ?: emptyList()

            if (records.isEmpty()) {
                // A Failed state shows its own message; a successful empty list, another state, or
                // a Failed with a null message shows the default hint.
                val emptyHint = (recordsState.value as? UiState.Failed)?.message
                    ?: "今天还没有打卡记录"
                Text(
                    emptyHint,
                    color = ZMut, style = TSmall, modifier = Modifier.padding(vertical = 6.dp),
                )
            } else {
                records.forEachIndexed { idx, r ->
                    val normal = Fmt.anomalyNormal(r.anomalyStatus)
                    ZListRow(
                        title = Fmt.punchTypeLabel(r.punchType),
                        subtitle = listOfNotNull(Fmt.hm(r.punchTime), r.address).joinToString(" · "),
                        trailing = {
                            PunchRecordTag(r, normal)
                        },
                    )
                    // Dividers go only between rows: with 3 records, idx 0 and 1 get one and idx 2
                    // (lastIndex) does not.
                    if (idx < records.lastIndex) ZDivider()
                }
            }
}
