/*
 * Groups a project's nullable cost record with its schedule warnings, site inputs and work-hour
 * records so the four travel as one value.
 */
package com.rennonex.zhiguan.ui.project

import com.rennonex.zhiguan.data.remote.ProjectCostRecord
import com.rennonex.zhiguan.data.remote.ProjectScheduleWarning
import com.rennonex.zhiguan.data.remote.ProjectSiteInputRecord
import com.rennonex.zhiguan.data.remote.ProjectWorkHourRecord

internal data class InteropBundle(
    val cost: ProjectCostRecord?,
    val warnings: List<ProjectScheduleWarning>,
    val siteInputs: List<ProjectSiteInputRecord>,
    val workHours: List<ProjectWorkHourRecord>,
)
