/*
 * Shows three key-value rows for punching: the device id from Repos, the session's employee number
 * (a dash when null), and a count of today's loaded records.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.layout.ColumnScope

import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.data.remote.AttendancePunchRecord
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.data.session.SessionStore
import com.rennonex.zhiguan.ui.kit.ZKV

/** 打卡信息：设备号 / 员工编号 / 今日记录数。 */
@Composable
internal fun ColumnScope.PunchInfoSection(
    recordsState: MutableState<UiState<List<AttendancePunchRecord>>>,
) {
            ZKV("打卡设备", Repos.deviceId())
            ZKV("员工编号", SessionStore.employeeNo ?: "—")
            // Only a Success state is counted, so loading or failed states show 0 rather than
            // hiding the row; for example, Success with 3 records shows "3 条".
            val todayCount = (recordsState.value as? UiState.Success)?.data?.size ?: 0
            ZKV("今日记录", "$todayCount 条")
}
