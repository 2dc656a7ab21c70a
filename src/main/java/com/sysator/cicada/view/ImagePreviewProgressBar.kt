/*
 * Draws a white ring arc whose sweep grows with progress, and redraws on every change.
 */
package com.sysator.cicada.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A ring filled clockwise by [progress] (0..1), shown over an image that is downloading. */
class ImagePreviewProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3 * resources.displayMetrics.density
        color = Color.WHITE
    }
    private val oval = RectF()

    var progress: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        // The arc is inset by half the stroke width so the stroke is not clipped at the view's
        // edges.
        val inset = paint.strokeWidth / 2
        oval.set(inset, inset, width - inset, height - inset)
        // -90 starts the arc at twelve o'clock. A progress of 0.25 sweeps 90 degrees.
        canvas.drawArc(oval, -90f, 360 * progress, false, paint)
    }
}
