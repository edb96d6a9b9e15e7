/*
 * Renders the trailing tag on one punch record row, labelled by Fmt.anomalyLabel, and coloured
 * green or red by the anomalyNormal flag the caller has already worked out.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.AttendancePunchRecord
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZTone

/** 打卡记录行尾的异常状态 Tag。 */
@Composable
internal fun RowScope.PunchRecordTag(
    record: AttendancePunchRecord,
    anomalyNormal: Boolean,
) {
            ZTag(
                Fmt.anomalyLabel(record.anomalyStatus),
                if (anomalyNormal) ZTone.Green else ZTone.Red,
            )
}
