/*
 * Defines the app's text styles, all on the platform sans-serif family, and maps them into the
 * Material 3 Typography exposed as AppTypography. The public T-styles can also be passed straight
 * to Text. Some Material roles share one style: TH2 serves both headlineMedium and titleLarge, and
 * TBodyStrong serves both titleSmall and labelMedium.
 */
package com.rennonex.zhiguan.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

private val Sans = FontFamily.SansSerif

/**
 * Negative letter spacing tightens the large display style, as it does for TNum below.
 */
val TDisplay = TextStyle(fontFamily = Sans, fontSize = 40.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = (-0.5).sp, lineHeight = 44.sp)
val TH1 = TextStyle(fontFamily = Sans, fontSize = 23.sp, fontWeight = FontWeight.ExtraBold, lineHeight = 30.sp)
val TH2 = TextStyle(fontFamily = Sans, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold, lineHeight = 24.sp)
val TH3 = TextStyle(fontFamily = Sans, fontSize = 15.5.sp, fontWeight = FontWeight.Bold, lineHeight = 21.sp)
val TBody = TextStyle(fontFamily = Sans, fontSize = 13.sp, fontWeight = FontWeight.Normal, lineHeight = 20.sp)
val TBodyStrong = TextStyle(fontFamily = Sans, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, lineHeight = 20.sp)
val TSmall = TextStyle(fontFamily = Sans, fontSize = 11.5.sp, fontWeight = FontWeight.Normal, lineHeight = 16.sp)
val TCap = TextStyle(fontFamily = Sans, fontSize = 10.sp, fontWeight = FontWeight.Medium, lineHeight = 14.sp)
val TMicro = TextStyle(fontFamily = Sans, fontSize = 9.5.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.4.sp, lineHeight = 12.sp)
val TNum = TextStyle(fontFamily = Sans, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = (-0.3).sp, lineHeight = 30.sp)
val TBtn = TextStyle(fontFamily = Sans, fontSize = 15.sp, fontWeight = FontWeight.Bold, lineHeight = 20.sp)

/**
 * This style is private because only the bodyLarge role uses it. At 15sp it is larger than TBody's
 * 13sp.
 */
private val TBodyLarge = TextStyle(fontFamily = Sans, fontSize = 15.sp, fontWeight = FontWeight.Normal, lineHeight = 22.sp)

/**
 * Material roles left out here, such as displayMedium or headlineSmall, keep Typography's default
 * styles rather than Sans.
 */
val AppTypography = Typography(
    displayLarge = TDisplay,
    headlineLarge = TH1,
    headlineMedium = TH2,
    titleLarge = TH2,
    titleMedium = TH3,
    titleSmall = TBodyStrong,
    bodyLarge = TBodyLarge,
    bodyMedium = TBody,
    bodySmall = TSmall,
    labelLarge = TBtn,
    labelMedium = TBodyStrong,
    labelSmall = TCap,
)
