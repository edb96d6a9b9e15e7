/*
 * Renders reusable parts of the payslip screens: a list of monthly payslip cards, the amounts
 * block of one payslip, and its acknowledgement status. Every money figure passes through one
 * helper that reads a shared MutableState flag. Flipping that flag in the caller therefore reveals
 * or masks all amounts at once on the next recomposition. Status tags use the same string-to-tone
 * mapping in both the list and the detail, and their labels come from Fmt.
 */
package com.rennonex.zhiguan.ui.payroll

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.data.remote.MyPayslipRecord
import com.rennonex.zhiguan.data.remote.PayrollItemRecord
import com.rennonex.zhiguan.data.remote.PayslipAckRecord
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZEmpty
import com.rennonex.zhiguan.ui.kit.ZKV
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZTone
import com.rennonex.zhiguan.ui.theme.TBodyStrong
import com.rennonex.zhiguan.ui.theme.TCap
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZPurple

/** Amounts stay masked until the shared reveal flag is set. */
private fun amount(v: Double?, reveal: MutableState<Boolean>): String =
    if (reveal.value) Fmt.money(v) else "****"

/**
 * Only the exact strings confirmed and objected get green and red; any other value, including
 * null, falls back to orange.
 */
private fun ackTone(status: String?): ZTone = when (status) {
    "confirmed" -> ZTone.Green
    "objected" -> ZTone.Red
    else -> ZTone.Orange
}

/** 工资条列表：每月一张卡，点击进入明细。 */
@Composable
internal fun BoxScope.payslipList(
    s: UiState.Success<List<MyPayslipRecord>>,
    nav: NavHostController,
    reveal: MutableState<Boolean>,
) {
    // The whole list scrolls in one Column, so every card is composed at once, and the 18dp side
    // padding lies inside the scroll area.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState())
            .padding(horizontal = 18.dp),
    ) {
        Spacer(Modifier.height(12.dp))
        // An empty list shows the empty-state card. The forEach below then adds nothing, leaving
        // only the spacers.
        if (s.data.isEmpty()) ZEmpty("暂无工资条", "工资核算发布后可在此查看")
        // A card whose id is null does nothing on tap, because let skips navigation. Other cards
        // route to payslip_detail with the id in the path.
        s.data.forEach { p ->
            ZCard(padding = 16.dp, onClick = { p.id?.let { nav.navigate("payslip_detail/$it") } }) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A missing month shows as a dash.
                    Text("${p.salaryMonth ?: "—"} 工资条", style = TBodyStrong, color = ZInk, modifier = Modifier.weight(1f))
                    ZTag(Fmt.ackStatusLabel(p.ackStatus), ackTone(p.ackStatus))
                }
                Spacer(Modifier.height(6.dp))
                Text("实发（元）", style = TCap, color = ZMut)
                // Net pay is the large purple figure. With reveal off, it and the gross and
                // deduction totals below all show ****.
                Text(amount(p.netSalary, reveal), color = ZPurple, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
                Spacer(Modifier.height(4.dp))
                Text("应发 ${amount(p.grossSalary, reveal)} · 扣款 ${amount(p.deductionTotal, reveal)}", style = TSmall, color = ZMut)
            }
            Spacer(Modifier.height(10.dp))
        }
        Spacer(Modifier.height(20.dp))
    }
}

/** 工资条明细头部：月份、实发与应发 / 扣款构成。 */
@Composable
internal fun ColumnScope.payslipItemContent(p: PayrollItemRecord?, reveal: MutableState<Boolean>) {
    // p may be null, so the month falls back to a dash and amounts pass null to Fmt.money once
    // revealed.
    Text("${p?.salaryMonth ?: "—"} 实发（元）", style = TCap, color = ZMut)
    Spacer(Modifier.height(2.dp))
    Text(amount(p?.netSalary, reveal), color = ZPurple, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)
    Spacer(Modifier.height(8.dp))
    ZKV("应发合计", amount(p?.grossSalary, reveal), mono = true)
    ZKV("扣款合计", amount(p?.deductionTotal, reveal), mono = true)
    ZKV("个税", amount(p?.taxAmount, reveal), mono = true)
    // Attendance is shown even while amounts are masked, and both day counts go through Fmt.number
    // with the argument 1.
    ZKV("出勤", "${Fmt.number(p?.actualAttendDays, 1)} / ${Fmt.number(p?.shouldAttendDays, 1)} 天")
}

/** 工资条确认状态：确认时间或异议原因。 */
@Composable
internal fun ColumnScope.payslipAckContent(p: PayrollItemRecord?, ack: PayslipAckRecord?, reveal: MutableState<Boolean>) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("确认状态", style = TBodyStrong, color = ZInk, modifier = Modifier.weight(1f))
        // The tag reads the ack record's status, not the payslip item's, and a null ack passes
        // null to the label and tone mapping.
        ZTag(Fmt.ackStatusLabel(ack?.ackStatus), ackTone(ack?.ackStatus))
    }
    // Each row appears only when its field is non-blank, and the objection reason may wrap onto
    // several lines.
    if (!ack?.ackAt.isNullOrBlank()) ZKV("确认时间", Fmt.shortTime(ack?.ackAt))
    if (!ack?.objectionReason.isNullOrBlank()) ZKV("异议原因", ack?.objectionReason.orEmpty(), multiline = true)
}
