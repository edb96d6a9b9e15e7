/*
 * Pairs each tone with a foreground color and a matching lighter background color, both held as
 * constructor properties, so a caller picks one enum value and reads fg and soft together instead
 * of choosing two colors separately. All but one of the pairs come from theme constants.
 */
package com.rennonex.zhiguan.ui.kit

import androidx.compose.ui.graphics.Color
import com.rennonex.zhiguan.ui.theme.ZBlueAccent
import com.rennonex.zhiguan.ui.theme.ZBlueSoft
import com.rennonex.zhiguan.ui.theme.ZCyan
import com.rennonex.zhiguan.ui.theme.ZCyanSoft
import com.rennonex.zhiguan.ui.theme.ZDanger
import com.rennonex.zhiguan.ui.theme.ZDangerSoft
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZPink
import com.rennonex.zhiguan.ui.theme.ZPinkSoft
import com.rennonex.zhiguan.ui.theme.ZPurple
import com.rennonex.zhiguan.ui.theme.ZPurpleSoft
import com.rennonex.zhiguan.ui.theme.ZSuccess
import com.rennonex.zhiguan.ui.theme.ZSuccessSoft
import com.rennonex.zhiguan.ui.theme.ZWarn
import com.rennonex.zhiguan.ui.theme.ZWarnSoft

/**
 * 色调：前景色 + 浅底色。
 */
enum class ZTone(val fg: Color, val soft: Color) {
    Purple(ZPurple, ZPurpleSoft),
    Blue(ZBlueAccent, ZBlueSoft),
    Green(ZSuccess, ZSuccessSoft),
    Orange(ZWarn, ZWarnSoft),
    Red(ZDanger, ZDangerSoft),
    Cyan(ZCyan, ZCyanSoft),
    Pink(ZPink, ZPinkSoft),
    /**
     * Gray is the only tone whose soft color is an inline literal rather than a theme constant.
     */
    Gray(ZMut, Color(0xFFF2F3F7)),
}
