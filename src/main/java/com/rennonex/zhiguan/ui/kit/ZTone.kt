package com.rennonex.zhiguan.ui.kit

import androidx.compose.ui.graphics.Color
import com.rennonex.zhiguan.ui.theme.zBlueAccent
import com.rennonex.zhiguan.ui.theme.zBlueSoft
import com.rennonex.zhiguan.ui.theme.zCyan
import com.rennonex.zhiguan.ui.theme.zCyanSoft
import com.rennonex.zhiguan.ui.theme.zDanger
import com.rennonex.zhiguan.ui.theme.zDangerSoft
import com.rennonex.zhiguan.ui.theme.zMut
import com.rennonex.zhiguan.ui.theme.zPink
import com.rennonex.zhiguan.ui.theme.zPinkSoft
import com.rennonex.zhiguan.ui.theme.zPurple
import com.rennonex.zhiguan.ui.theme.zPurpleSoft
import com.rennonex.zhiguan.ui.theme.zSuccess
import com.rennonex.zhiguan.ui.theme.zSuccessSoft
import com.rennonex.zhiguan.ui.theme.zWarn
import com.rennonex.zhiguan.ui.theme.zWarnSoft

/**
 * 色调：前景色 + 浅底色。
 */
enum class ZTone(val fg: Color, val soft: Color) {
    /**
     * Each entry pairs a foreground color with its matching pale background.
     */
    Purple(zPurple, zPurpleSoft),
    Blue(zBlueAccent, zBlueSoft),
    Green(zSuccess, zSuccessSoft),
    Orange(zWarn, zWarnSoft),
    Red(zDanger, zDangerSoft),
    Cyan(zCyan, zCyanSoft),
    Pink(zPink, zPinkSoft),
    /**
     * Gray is the only tone whose soft background is a literal color, not a theme value, so theme
     * changes never reach it.
     */
    Gray(zMut, Color(0xFFF2F3F7)),
}
