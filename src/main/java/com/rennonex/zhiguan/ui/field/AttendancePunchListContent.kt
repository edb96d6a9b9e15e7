/*
 * Renders a month's punch records as list rows inside a column, or a single muted placeholder line
 * when there are none. Each row's title joins a shortened date with the punch type label, and its
 * subtitle joins the formatted time and the address. The trailing slot of each row is filled by
 * AttendancePunchRowContent for the same record.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.AttendancePunchRecord
import com.rennonex.zhiguan.ui.kit.ZDivider
import com.rennonex.zhiguan.ui.kit.ZListRow
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZMut

/** 本月打卡记录。 */
class AttendancePunchListContent(private val punches: List<AttendancePunchRecord>) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        if (punches.isEmpty()) {
            Text("本月暂无打卡记录", color = ZMut, style = TSmall, modifier = Modifier.padding(vertical = 6.dp))
        } else {
            punches.forEachIndexed { idx, p ->
                val date = p.punchDate?.take(10) ?: "—"
                // listOfNotNull drops null parts, so with only one part present no separator
                // appears, and with both null the subtitle is empty.
                val sub = listOfNotNull(Fmt.hm(p.punchTime), p.address).joinToString(" · ")
                ZListRow(
                    title = "$date ${Fmt.punchTypeLabel(p.punchType)}",
                    subtitle = sub,
                    trailing = { AttendancePunchRowContent(p).invoke(this) },
                )
                // Dividers go only between rows: with three records, dividers follow rows 0 and 1
                // but not the last one.
                if (idx < punches.lastIndex) {
                    ZDivider()
                }
            }
        }
    }
}
