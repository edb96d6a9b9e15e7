/*
 * Bundles one employee's field records (punches, inspection and testing tasks) with an optional
 * monthly attendance record, which can be null.
 */
package com.rennonex.zhiguan.ui.field

import com.rennonex.zhiguan.data.remote.AttendanceMonthRecord
import com.rennonex.zhiguan.data.remote.AttendancePunchRecord
import com.rennonex.zhiguan.data.remote.InspectionTask
import com.rennonex.zhiguan.data.remote.TestingTask

data class FieldData(
    val employeeId: String,
    val punches: List<AttendancePunchRecord>,
    val inspections: List<InspectionTask>,
    val testings: List<TestingTask>,
    val month: AttendanceMonthRecord?,
)
