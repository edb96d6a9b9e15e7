/*
 * Defines the app's fixed palette as top-level Color constants, grouped into brand, neutral,
 * surface and status colors, a small dark set, and gradient color lists. Each value is ARGB hex
 * with an FF alpha, so every color is fully opaque. Theme.kt's LightScheme maps many of these
 * colors onto Material 3 roles, and the brush functions at the end wrap the gradient lists for
 * drawing. Several accent colors, such as the status ones, come with a pale Soft partner.
 */
package com.rennonex.zhiguan.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

// ═══════════════════════════════════════════════════════════════════════════
// LIGHT THEME
// ═══════════════════════════════════════════════════════════════════════════

// Primary Purple
val ZPurple = Color(0xFF7E3BED)
val ZPurpleDeep = Color(0xFF5B27C9)
val ZPurpleSoft = Color(0xFFF1EAFE)  // Subtle Purple backgrounds

// Functional Colors
val ZBlue = Color(0xFF5D5BF5)
val ZBlueAccent = Color(0xFF2B6BFF)
val ZBlueSoft = Color(0xFFE9F0FF)
val ZCyan = Color(0xFF0BA5C6)

// Neutral Hierarchy
val ZInk = Color(0xFF101A33)     // Primary Text
val ZInk2 = Color(0xFF46506B)    // Secondary Text
val ZInk4 = Color(0xFF6B7489)    // Tertiary Text, between ZInk2 and ZMut
val ZMut = Color(0xFF8A93A6)     // Muted Text
val ZFaint = Color(0xFFB9C1D0)

// Surfaces
val ZBg = Color(0xFFF6F7FB)
val ZCard = Color(0xFFFFFFFF)
val ZFieldBg = Color(0xFFF4F5F9)
val ZLine = Color(0xFFEEF0F6)

// Status: Success
val ZSuccess = Color(0xFF12B76A)
val ZSuccessSoft = Color(0xFFE6F7F0)

// Status: Warning
val ZWarn = Color(0xFFF79009)
val ZWarnSoft = Color(0xFFFFF4E5)

// Status: Danger
val ZDanger = Color(0xFFF04438)
val ZDangerSoft = Color(0xFFFDECEA)

// Status: Others
val ZPink = Color(0xFFDB2777)
val ZPinkSoft = Color(0xFFFCE7F3)
val ZCyanSoft = Color(0xFFE4F6FA)

// ═══════════════════════════════════════════════════════════════════════════
// DARK THEME
// ═══════════════════════════════════════════════════════════════════════════
val ZDarkBg = Color(0xFF0B1225)
/**
 * These dark values are separate from the light set; the LightScheme in Theme.kt does not
 * reference them.
 */
val ZDarkCard = Color(0xFF151B2E)
val ZDarkLine = Color(0xFF232C45)
val ZDarkInk = Color(0xFFE8EDF8)
val ZDarkMut = Color(0xFF8B96AD)

// ═══════════════════════════════════════════════════════════════════════════
// CANONICAL GRADIENTS
// ═══════════════════════════════════════════════════════════════════════════

val GradPrimary = listOf(ZPurple, ZBlue)
/**
 * GradPrimaryH starts from ZPurple like GradPrimary, but it ends on its own violet rather than
 * ZBlue.
 */
val GradPrimaryH = listOf(ZPurple, Color(0xFF6A4CF0))
val GradAvatar = listOf(Color(0xFF9D6BFF), Color(0xFF6C5CF7))
val GradDark = listOf(Color(0xFF131A32), ZDarkBg)
val GradSuccess = listOf(ZSuccess, Color(0xFF059669))

// Gradient Brushes for easy access
fun primaryBrush() = Brush.linearGradient(GradPrimaryH)
fun primaryBrushH() = Brush.horizontalGradient(GradPrimary)
/**
 * Runs top to bottom and ends on ZDarkBg.
 */
fun darkBrush() = Brush.verticalGradient(GradDark)
