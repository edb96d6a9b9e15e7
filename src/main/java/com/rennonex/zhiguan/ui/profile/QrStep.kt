/*
 * Defines three fixed states, ordered SCAN, CONFIRM, then DONE.
 */
package com.rennonex.zhiguan.ui.profile

/**
 * Declaration order sets ordinals: SCAN 0, CONFIRM 1, DONE 2.
 */
enum class QrStep { SCAN, CONFIRM, DONE }
