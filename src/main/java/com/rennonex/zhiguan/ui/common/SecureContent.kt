/*
 * Provides two composables for sensitive screens. One marks the host activity's window secure
 * while it stays in composition. The other draws faint, rotated, repeated text across its whole
 * area as a watermark.
 */
package com.rennonex.zhiguan.ui.common

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.view.WindowManager
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun SecureScreenEffect() {
    val context = LocalContext.current
    // Keyed on Unit, the flag is added once on entry and cleared when the composable leaves; with
    // no activity found, neither step runs.
    DisposableEffect(Unit) {
        val window = context.findFragmentActivity()?.window
        window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        onDispose {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }
}

@Composable
fun ConfidentialWatermark(
    text: String,
    modifier: Modifier = Modifier,
) {
    // Blank text skips the canvas entirely.
    if (text.isBlank()) return
    Canvas(modifier = modifier.fillMaxSize()) {
        val paint = Paint().apply {
            isAntiAlias = true
            // Alpha 26 out of 255 makes the mark about 10% opaque.
            color = Color.argb(26, 99, 102, 241)
            textSize = 13.sp.toPx()
            typeface = Typeface.DEFAULT_BOLD
        }
        // The horizontal step is the text width plus a 90dp gap, e.g. 100px text at density 2
        // gives 280px.
        val stepX = paint.measureText(text) + 90.dp.toPx()
        val stepY = 84.dp.toPx()
        val center = this.center
        val originalSize = drawContext.size
        // Saving and restoring keeps the rotation from leaking into later drawing, and the size is
        // put back afterwards.
        drawContext.canvas.save()
        try {
            // Tile the rotated text over an area larger than the canvas so the corners stay covered
            drawContext.transform.rotate(degrees = -24f, pivot = center)
            // Both loops run from minus one to two times the canvas size, three spans per axis.
            var y = -size.height
            while (y < size.height * 2) {
                var x = -size.width
                while (x < size.width * 2) {
                    drawContext.canvas.nativeCanvas.drawText(text, x, y, paint)
                    x += stepX
                }
                y += stepY
            }
        } finally {
            drawContext.canvas.restore()
            drawContext.size = originalSize
        }
    }
}
