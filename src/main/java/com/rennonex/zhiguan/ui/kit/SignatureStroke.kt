/*
 * Stores one pen stroke: its width, the pad size it was recorded at, and its observable points.
 */
package com.rennonex.zhiguan.ui.kit

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.geometry.Offset

/**
 * ZHandwritingPad 的"笔迹"模型
 * 每一笔是若干采样点 + 线宽
 */
class SignatureStroke(
    val width: Float,
    val refWidth: Int,
    val refHeight: Int
) {
    val points = mutableStateListOf<Offset>()
}
