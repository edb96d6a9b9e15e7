/*
 * Summary card for today's attendance. It picks the clock-in and clock-out records out of the
 * given punches, shows their times and a status tag, and links to the punch page.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.AttendancePunchRecord
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZKV
import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZTone
import com.rennonex.zhiguan.ui.theme.TH3
import com.rennonex.zhiguan.ui.theme.ZInk

/** 今日打卡状态卡：上 / 下班打卡时间，一键进入「考勤打卡」。 */
@Composable
internal fun PunchHero(controller: NavHostController, punches: List<AttendancePunchRecord>) {
    // Takes the first clock_in and the last clock_out in list order; when one is missing, its row
    // shows "—".
    val inTime = punches.firstOrNull { it.punchType == "clock_in" }
    val outTime = punches.lastOrNull { it.punchType == "clock_out" }
    ZCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("今日打卡 · ${Fmt.todayDate()}", style = TH3, color = ZInk, modifier = Modifier.weight(1f))
            // The text lets clock-out win over clock-in, but the tone only asks whether a clock_in
            // exists. A day with only a clock_out therefore reads "已下班" in orange.
            ZTag(
                when {
                    outTime != null -> "已下班"
                    inTime != null -> "已上班"
                    else -> "未打卡"
                },
                if (inTime != null) ZTone.Green else ZTone.Orange,
            )
        }
        Spacer(Modifier.height(8.dp))
        ZKV("上班打卡", inTime?.let { Fmt.hm(it.punchTime) } ?: "—")
        ZKV("下班打卡", outTime?.let { Fmt.hm(it.punchTime) } ?: "—")
        Spacer(Modifier.height(12.dp))
        // Opens the full punch page rather than punching from the card.
        ZPrimaryButton("去打卡") { controller.navigate("punch") }
    }
}
