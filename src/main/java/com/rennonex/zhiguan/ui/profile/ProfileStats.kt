package com.rennonex.zhiguan.ui.profile

/**
 * Any field may be null independently (its figure failed to load or does not apply).
 */
internal data class ProfileStats(
  val applications: Long?,
  val pendingPayslips: Int?,
  val attendancePending: Boolean?
)
