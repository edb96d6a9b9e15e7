/*
 * Describes an inspection project with its customer, contract, dates, manager and progress
 * figures, plus a suspend helper that loads one project by id through Repos.api.
 */
package com.rennonex.zhiguan.data.remote

import com.rennonex.zhiguan.data.repo.Repos

/**
 * Item counts, progress and completion rate are Doubles, while ids and dates are plain strings, so
 * a caller has to convert them itself before doing arithmetic or date comparisons.
 */
data class InspectionProject(
    val id: String? = null,
    val projectId: String? = null,
    val projectNo: String? = null,
    val projectName: String? = null,
    val customerId: String? = null,
    val contractId: String? = null,
    val customerName: String? = null,
    val inspectionType: String? = null,
    val status: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val projectManager: String? = null,
    val progress: Double? = null,
    val contractAmount: Double? = null,
    val projectManagerId: String? = null,
    val itemsCount: Double? = null,
    val completedItemsCount: Double? = null,
    val completionRate: Double? = null
)

/**
 * Because the function suspends, it must be called from a coroutine; its return type is inferred
 * from Repos.api.inspectionProject.
 */
suspend fun fetchInspectionProject(id: String) = Repos.api.inspectionProject(id)
