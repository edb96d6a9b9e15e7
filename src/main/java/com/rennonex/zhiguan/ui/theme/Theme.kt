/*
 * Builds the app's Material 3 theme. LightScheme assigns palette colors to Material roles, and
 * ZhiGuanTheme applies that scheme together with AppTypography. Before drawing the content,
 * ZhiGuanTheme also makes the system bars transparent and asks for dark bar icons. No other scheme
 * is selected here, so the light scheme always applies.
 */
package com.rennonex.zhiguan.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Roles not named here keep lightColorScheme's defaults.
 */
private val LightScheme = lightColorScheme(
    primary = ZPurple,
    onPrimary = Color.White,
    primaryContainer = ZPurpleSoft,
    onPrimaryContainer = ZPurple,
    secondary = ZBlueAccent,
    onSecondary = Color.White,
    secondaryContainer = ZBlueSoft,
    onSecondaryContainer = ZBlueAccent,
    tertiary = ZCyan,
    background = ZBg,
    onBackground = ZInk,
    surface = ZCard,
    onSurface = ZInk,
    surfaceVariant = ZFieldBg,
    onSurfaceVariant = ZMut,
    error = ZDanger,
    onError = Color.White,
    outline = ZLine,
)

@Composable
fun ZhiGuanTheme(content: @Composable () -> Unit) {
    val view = LocalView.current
    // Edit mode, as in a layout preview, has no real window to style, so the bar setup is skipped
    // there.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so these bar settings are applied
        // again on each recomposition.
        SideEffect {
            // If the context is not an Activity, the safe cast yields null and the effect returns
            // without touching the bars.
            val window = (view.context as? Activity)?.window ?: return@SideEffect
            window.statusBarColor = Color.Transparent.toArgb() // Edge-to-edge
            window.navigationBarColor = Color.Transparent.toArgb() // Edge-to-edge
            // Setting the light-appearance flags makes the system draw dark icons, which stay
            // readable over the light ZBg showing through the transparent bars.
            val c = WindowCompat.getInsetsController(window, view)
            c.isAppearanceLightStatusBars = true     // 深色图标
            c.isAppearanceLightNavigationBars = true
        }
    }
    MaterialTheme(colorScheme = LightScheme, typography = AppTypography, content = content)
}
