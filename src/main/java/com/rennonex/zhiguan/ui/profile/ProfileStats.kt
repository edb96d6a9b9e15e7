package com.rennonex.zhiguan.ui.profile

/**
 * Visible only in this file; any field may be null independently.
 */
private data class ProfileStats(
  val applications: Long?,
  val pendingPayslips: Int?,
  val attendancePending: Boolean?
)
