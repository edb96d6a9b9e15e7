/*
 * Holds the signature strokes for ZHandwritingPad and renders them to a Base64 PNG. The pad writes
 * the finished strokes, the open stroke, the measured size and hasInk; clear and undo edit the
 * same fields. Export draws every stroke onto a white bitmap of the last measured size, using the
 * same scale-and-centre mapping as the on-screen drawing.
 */
package com.rennonex.zhiguan.ui.kit

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.Base64
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import java.io.ByteArrayOutputStream

/**
 * 签名画板状态（持有笔迹）
 */
class SignaturePadState {
    /**
     * Finished strokes are kept in the order they were drawn; current holds only the stroke that
     * is still being dragged.
     */
    internal val strokes = mutableStateListOf<SignatureStroke>()
    internal var current: SignatureStroke? by mutableStateOf(null)
    /**
     * A value of 0 means the pad has not been measured yet, and the export then falls back to
     * fixed sizes.
     */
    internal var canvasWidth: Int by mutableStateOf(0)
    internal var canvasHeight: Int by mutableStateOf(0)

    /** 是否已有有效笔迹（提交前必须校验） */
    var hasInk: Boolean by mutableStateOf(false)
        /**
         * Set to true when a drag starts, set to false by clear, and recomputed from the finished
         * strokes by undo.
         */
        internal set

    /** 判断当前是否为空 */
    fun isEmpty(): Boolean = strokes.isEmpty() && (current == null || current?.points?.isEmpty() == true)

    /** 清除全部笔迹，允许重签 */
    fun clear() {
        strokes.clear()
        current = null
        hasInk = false
    }

    /** 撤销最后一笔 */
    fun undo() {
        // An open stroke is dropped first; then the last finished stroke is removed, so undo with
        // only an open stroke leaves the finished ones unchanged.
        current = null
        if (strokes.isNotEmpty()) strokes.removeAt(strokes.lastIndex)
        hasInk = strokes.isNotEmpty()
    }

    /**
     * 导出 PNG Base64
     *
     * 返回 null：画板为空
     */
    fun toPngBase64(): String? {
        // Returns null when there is no finished stroke and the open stroke is absent or has no
        // points.
        if (isEmpty()) return null

        // These fixed sizes are used only when no size has been measured.
        val w = if (canvasWidth > 0) canvasWidth else 800
        val h = if (canvasHeight > 0) canvasHeight else 360

        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Filling with white first makes the PNG opaque, the same as the pad's background.
        canvas.drawColor(Color.WHITE)

        val paint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            color = 0xFF101A33.toInt()
        }
        val pointPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = 0xFF101A33.toInt()
        }

        // Finished strokes are drawn before the open one, the same order the pad uses on screen.
        strokes.forEach { stroke ->
            drawStrokeToCanvas(
                w, h, canvas, pointPaint, paint,
                stroke.points, stroke.width, stroke.refWidth, stroke.refHeight
            )
        }
        current?.let { stroke ->
            drawStrokeToCanvas(
                w, h, canvas, pointPaint, paint,
                stroke.points, stroke.width, stroke.refWidth, stroke.refHeight
            )
        }

        val baos = ByteArrayOutputStream()
        // PNG is lossless, so the quality value has no effect; the bitmap is recycled only after
        // its bytes have been written to the stream.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
        bitmap.recycle()
        // NO_WRAP produces a single line with no line breaks.
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)
    }

    /**
     * The third argument fills the single-point dots and the fourth strokes the paths; the caller
     * passes the fill paint first.
     */
    private fun drawStrokeToCanvas(
        canvasW: Int, canvasH: Int,
        canvas: Canvas, paint: Paint, linePathPaint: Paint,
        points: List<Offset>, width: Float, refWidth: Int, refHeight: Int
    ) {
        if (points.isEmpty() || refWidth <= 0 || refHeight <= 0) return

        val scaleX = canvasW.toFloat() / refWidth.toFloat()
        val scaleY = canvasH.toFloat() / refHeight.toFloat()
        // With the measured size equal to the recorded size, the scale is 1 and both offsets are
        // 0, so points are copied unchanged.
        val scale = minOf(scaleX, scaleY)
        val dx = (canvasW.toFloat() - refWidth.toFloat() * scale) / 2f
        val dy = (canvasH.toFloat() - refHeight.toFloat() * scale) / 2f

        if (points.size == 1) {
            val p = mapPoint(scale, dx, dy, points[0])
            canvas.drawCircle(p.x, p.y, width * scale / 2f, paint)
            return
        }

        val path = Path()
        val first = mapPoint(scale, dx, dy, points[0])
        path.moveTo(first.x, first.y)
        points.drop(1).forEach { pt ->
            val mapped = mapPoint(scale, dx, dy, pt)
            path.lineTo(mapped.x, mapped.y)
        }
        // The shared stroke paint gets each stroke's own scaled width just before that stroke is
        // drawn.
        linePathPaint.strokeWidth = width * scale
        canvas.drawPath(path, linePathPaint)
    }

    private fun mapPoint(scale: Float, dx: Float, dy: Float, point: Offset): Offset {
        return Offset(point.x * scale + dx, point.y * scale + dy)
    }
}
