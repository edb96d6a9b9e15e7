/*
 * Renders a stored list of work-hour records as a vertical scrolling stack of cards, newest work
 * date first. RecordsScrollContent reads the shared MutableState during composition, so replacing
 * its list redraws the stack. Each card's body comes from WorkHourRecordContent.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.WorkHourRecord
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZTone
import com.rennonex.zhiguan.ui.theme.TBodyStrong
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZPurple

/** Scrollable list of WorkHourRecord cards in descending order. */
class RecordsScrollContent(private val records: MutableState<List<WorkHourRecord>>) {
    @Composable
    fun BoxScope.Content() {
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Reading records.value here makes this block recompose when the state changes. Dates
            // compare as text, and null workDate values end up last because null ranks lowest.
            val recs  = records.value.sortedByDescending { it.workDate }
            for (rec in recs) {
                ZCard(cornerRadius = 14.dp) { WorkHourRecordContent(rec) }
                // A 10dp gap follows every card, and a 20dp spacer after the loop pads the end of
                // the scroll.
                Spacer(Modifier.height(10.dp))
            }
            Spacer(Modifier.height(20.dp))
        }
    }
}

/** 一条工时：日期与类型、说明，右侧为工时数。 */
@Composable
private fun ColumnScope.WorkHourRecordContent(rec: WorkHourRecord) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            // listOfNotNull drops missing parts. A null date with type "Site" shows just "Site",
            // and if both are null the empty join becomes "—".
            Text(listOfNotNull(rec.workDate?.take(10), rec.workType).joinToString(" · ").ifBlank { "—" }, style = TBodyStrong, color = ZInk)
            if (!rec.description.isNullOrBlank()) {
                Spacer(Modifier.height(4.dp))
                Text(rec.description, style = TSmall, color = ZMut)
            }
        }
        // A null hours value is passed as 0.0, so the hours text always appears.
        Text("${Fmt.number(rec.hours ?: 0.0, 1)} h", style = TBodyStrong, color = ZPurple)
    }
    // The status tag sits under the row, outside the weighted column, and only when the status is
    // non-blank.
    if (!rec.status.isNullOrBlank()) {
        Spacer(Modifier.height(6.dp))
        ZTag(rec.status, ZTone.Gray)
    }
}
