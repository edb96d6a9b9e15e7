/*
 * Draws the scrolling body of the monthly attendance screen inside a box: a month switcher, a
 * three-figure stat strip, a summary card, an optional confirm button and the punch list. All
 * state is handed in by the caller. This class only reads the record and punches, and writes to
 * month, busy, toast and reload. Callers reach it through invoke, which runs the private BoxScope
 * extension.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.AttendanceMonthRecord
import com.rennonex.zhiguan.data.remote.AttendancePunchRecord
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.kit.ZSection
import com.rennonex.zhiguan.ui.kit.ZStatStrip
import com.rennonex.zhiguan.ui.theme.TH2
import com.rennonex.zhiguan.ui.theme.ZDanger
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZPurple
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each MutableState is shared with the caller, so writes made here recompose whatever reads them
 * there. This class only ever increments reload, by one per successful confirm.
 */
internal class AttendanceScreenBoxContent(
  private val monthRecord: AttendanceMonthRecord?,
  private val scope: CoroutineScope,
  private val month: MutableState<String>,
  private val busy: MutableState<Boolean>,
  private val toast: MutableState<String?>,
  private val reload: MutableIntState,
  private val punches: List<AttendancePunchRecord>,
) {
  @Composable
  private fun BoxScope.attendanceScreenBoxContent()
  {
          Column(
            Modifier
              .fillMaxSize()
              .verticalScroll(rememberScrollState())
              .padding(horizontal = 18.dp),
          ) {
            Spacer(Modifier.height(12.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
              // Both arrows write shiftMonth's result back into month, with -1 for the previous
              // month and 1 for the next. The title below reads the same state, so it recomposes
              // with the new text.
              MonthStepButton("‹") { month.value = shiftMonth(month.value, -1) }
              Text(month.value, color = ZInk, style = TH2, modifier = Modifier.weight(1f), textAlign = TextAlign.Center)
              MonthStepButton("›") { month.value = shiftMonth(month.value, 1) }
            }
            Spacer(Modifier.height(12.dp))
            val record = monthRecord
            ZStatStrip(
              listOf(
                Triple(Fmt.number(record?.shouldAttendDays, 1), "应出勤(天)", ZInk),
                Triple(Fmt.number(record?.actualAttendDays, 1), "实出勤(天)", ZPurple),
                Triple((record?.lateCount ?: 0).toString(), "迟到(次)", if ((record?.lateCount ?: 0) > 0) ZDanger else ZInk),
              ),
            )
            Spacer(Modifier.height(12.dp))
            ZCard(padding = 16.dp) {
              // The summary content object is built and called at once with the card's content
              // scope as receiver.
              AttendanceSummaryContent(monthRecord = record)(this)
            }
            // The button appears only for a loaded record whose status is anything other than
            // "confirmed", so a null record shows no button.
            if (record != null && record.status != "confirmed") {
              Spacer(Modifier.height(16.dp))
              ZPrimaryButton("确认本月考勤", loading = busy.value) {
                // busy is set before the coroutine starts so the button shows loading at once. It
                // is cleared after runCatching on both the success and the failure path.
                busy.value = true
                scope.launch {
                  // A null id or employeeId is passed on as an empty string. Success shows a toast
                  // and bumps reload, while a thrown error puts its displayMessage in the toast.
                  runCatching { Repos.Attendance.confirmMonth(record.id ?: "", record.employeeId ?: "", month.value) }
                    .onSuccess { toast.value = "已确认考勤"; reload.intValue = reload.intValue + 1 }
                    .onFailure { toast.value = it.displayMessage() }
                  busy.value = false
                }
              }
            }
            Spacer(Modifier.height(16.dp))
            ZSection("打卡明细")
            ZCard(padding = 14.dp) {
              AttendancePunchListContent(punches = punches)(this)
            }
            Spacer(Modifier.height(20.dp))
          }
  }

  /**
   * Lets callers write AttendanceScreenBoxContent(...)(this) from inside a Box content lambda.
   */
  @Composable
  operator fun invoke(boxScope: BoxScope) {
    boxScope.attendanceScreenBoxContent()
  }
}
