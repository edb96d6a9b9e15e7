/*
 * Summarises today's punches: device id, employee number, then clock-in and clock-out times taken
 * from the given records, each falling back to a dash. Device id, employee number and the offline
 * queue are read from global objects, not from constructor arguments. When the queue holds
 * entries, a banner routes to the sync centre through the supplied NavHostController.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.local.PendingPunchQueue
import com.rennonex.zhiguan.data.remote.AttendancePunchRecord
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.data.session.SessionStore
import com.rennonex.zhiguan.ui.kit.ZBanner
import com.rennonex.zhiguan.ui.kit.ZKV
import com.rennonex.zhiguan.ui.kit.ZTone

/**
 * 打卡记录摘要：打卡设备、员工编号、上 / 下班打卡时间；
 * 有离线待同步打卡时额外给一条同步提醒，一键跳「同步中心」。
 */
class LockPunchRecords(
    private val records: List<AttendancePunchRecord>,
    private val nav: NavHostController,
) {
    @Composable
    fun ColumnScope.Content() {
        ZKV("打卡设备", Repos.deviceId())
        // Shows a dash when no employee number is stored.
        ZKV("员工编号", SessionStore.employeeNo ?: "—")
        // Matches are picked by list position, not by time. For records [in 08:58, in 09:05, out
        // 17:30, out 18:02], the first clock_in is 08:58 and the last clock_out is 18:02. With no
        // matching record, the row shows a dash.
        val inTime = records.firstOrNull { it.punchType == "clock_in" }
        ZKV("上班打卡", inTime?.let { Fmt.hm(it.punchTime) } ?: "—")
        val outTime = records.lastOrNull { it.punchType == "clock_out" }
        ZKV("下班打卡", outTime?.let { Fmt.hm(it.punchTime) } ?: "—")
        // 有离线待同步打卡时给提醒
        if (PendingPunchQueue.count() > 0) {
            Spacer(Modifier.height(8.dp))
            // The action navigates to the route string "sync_center", which must name a
            // destination in the nav graph.
            ZBanner(
                "有 ${PendingPunchQueue.count()} 条离线打卡待同步",
                ZTone.Orange,
                "去处理",
            ) { nav.navigate("sync_center") }
        }
        Spacer(Modifier.height(8.dp))
        // This closing hint is shown whether or not the banner appears.
        Text(
            "如需查看完整打卡记录，请进入「考勤打卡」页面。",
            modifier = Modifier.padding(top = 4.dp),
            color = com.rennonex.zhiguan.ui.theme.ZFaint, style = com.rennonex.zhiguan.ui.theme.TCap,
        )
    }
}
