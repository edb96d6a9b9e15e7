/*
 * Draws a white, rounded signature pad and turns drag gestures into strokes held in a
 * SignaturePadState. Each drag starts a stroke that records the pad's size at that moment, adds
 * every move position to it, and moves it into the finished list when the drag ends or is
 * cancelled. Drawing reads the state's finished strokes and then the open one, scaling each from
 * its recorded size to the current size.
 */
package com.rennonex.zhiguan.ui.kit

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.dp
import com.rennonex.zhiguan.ui.theme.ZInk

// 手写签名画板（ZHandwritingPad）
//
// 纯白画板 + 单色深蓝笔迹
//
// 使用：
//   val state = remember { SignaturePadState() }
//   ZHandwritingPad(
//       state = state,
//       strokeWidth = 4f,
//       modifier = Modifier.fillMaxWidth().height(180.dp)
//   )
//   当 !state.isEmpty() 可以提交受检人签名
//   Button(onClick = { val png = state.toPngBase64(); onSign(png) })

@Composable
fun ZHandwritingPad(
    state: SignaturePadState = remember { SignaturePadState() },
    modifier: Modifier = Modifier,
    strokeWidth: Float = 5f,
    enabled: Boolean = true,
) {
    // The drawing reads the state's observable list and current stroke, so adding points or
    // strokes redraws the pad.
    Canvas(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
            .onSizeChanged { size ->
                state.canvasWidth = size.width
                // The measured size is kept so that toPngBase64 can render the export at the same
                // pixel size as the pad.
                state.canvasHeight = size.height
            }
            .pointerInput(enabled, strokeWidth) {
                // When disabled, no gesture detector runs, so touches leave no ink; the enabled
                // and strokeWidth keys restart this block when either one changes.
                if (!enabled) return@pointerInput
                // onDragStart seeds the stroke with the first touch point, so even a tap with no
                // movement leaves a one-point stroke that is drawn as a dot.
                detectDragGestures(
                    onDragStart = { offset ->
                        val stroke = SignatureStroke(
                            width = strokeWidth,
                            refWidth = size.width,
                            refHeight = size.height
                        )
                        stroke.points.add(offset)
                        state.current = stroke
                        state.hasInk = true
                    },
                    onDragEnd = {
                        state.current?.let { state.strokes.add(it) }
                        state.current = null
                    },
                    onDragCancel = {
                        state.current?.let { state.strokes.add(it) }
                        state.current = null
                    },
                    onDrag = { change, _ ->
                        change.consume()
                        state.current?.points?.add(change.position)
                    },
                )
            },
        onDraw = {
            // 先画已完成的笔迹，再画正在书写的一笔
            state.strokes.forEach { stroke ->
                drawStroke(stroke.points, stroke.width, stroke.refWidth, stroke.refHeight)
            }
            state.current?.let { s ->
                drawStroke(s.points, s.width, s.refWidth, s.refHeight)
            }
        }
    )
}

private fun DrawScope.drawStroke(
    points: List<Offset>,
    width: Float,
    refWidth: Int,
    refHeight: Int,
) {
    // Strokes without points, or with a zero recorded size, are skipped so the scale below never
    // divides by zero.
    if (points.isEmpty() || refWidth <= 0 || refHeight <= 0) return
    // 按参考尺寸等比缩放到当前画布并居中
    val scaleX = size.width / refWidth.toFloat()
    val scaleY = size.height / refHeight.toFloat()
    // Using the smaller ratio keeps the aspect ratio and centres the leftover space; for example,
    // a stroke recorded at 400x200 shown at 800x300 gets scale 1.5 and dx 100, dy 0, so the point
    // (10,10) maps to (115,15).
    val scale = minOf(scaleX, scaleY)
    val dx = (size.width - refWidth.toFloat() * scale) / 2f
    val dy = (size.height - refHeight.toFloat() * scale) / 2f

    // A single point has no path to stroke, so a filled circle is drawn whose diameter equals the
    // scaled line width.
    if (points.size == 1) {
        drawCircle(
            color = ZInk,
            radius = width * scale / 2f,
            center = mapPoint(scale, dx, dy, points[0])
        )
        return
    }

    val path = Path()
    val first = mapPoint(scale, dx, dy, points[0])
    path.moveTo(first.x, first.y)
    // Samples are joined with straight segments in the order they were captured.
    points.drop(1).forEach { p ->
        val mapped = mapPoint(scale, dx, dy, p)
        path.lineTo(mapped.x, mapped.y)
    }

    // The round cap and join give the ends and corners the same look as the single-point dot.
    drawPath(
        path = path,
        color = ZInk,
        style = Stroke(
            width = width * scale,
            cap = StrokeCap.Round,
            join = StrokeJoin.Round
        )
    )
}

/**
 * Scales a recorded point, then shifts it by the centring offset.
 */
private fun mapPoint(scale: Float, dx: Float, dy: Float, point: Offset): Offset {
    return Offset(point.x * scale + dx, point.y * scale + dy)
}
