/*
 * Drawable that strokes a dashed path down from the top edge, curving right into a short
 * horizontal segment, then fills a dot at its end; optionally a second dashed segment runs from
 * below the curve start to the bottom edge.
 */
package com.sysator.cicada.tools.calculator

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.sysator.cicada.CicadaApp
import com.sysator.cicada.R

class QuadLineDrawable() : Drawable() {
    var start: PointF = PointF()
    var control: PointF = PointF()
    var end: PointF = PointF()
    var circle: PointF = PointF()
    var lineToBottom = false
    var dashWidth = 6F
    var dashCap = 6F
    var pointRadius = 5F
    /**
     * Built from dashWidth and dashCap at construction, so changing them later does not change the
     * dashes.
     */
    private val dashPathEffect = DashPathEffect(floatArrayOf(dashWidth, dashCap), 0F)
    var paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(CicadaApp.getMyApplicationContext(), R.color.colorA2White)
        style = Paint.Style.STROKE
    }

    /**
     * Lazy, so the path uses start, control, end, circle, lineToBottom and bounds as they are on
     * the first draw and is not rebuilt afterwards.
     */
    private val path: Path by lazy {
        Path().also {
            it.moveTo(start.x, bounds.top.toFloat())
            it.lineTo(start.x, start.y)
            it.quadTo(control.x, control.y, end.x, end.y)
            it.lineTo(circle.x, circle.y)
            if (lineToBottom) {
                it.moveTo(start.x, start.y + dashCap * 2)
                it.lineTo(start.x, bounds.bottom - dashCap / 2)
            }
        }
    }

    override fun draw(canvas: Canvas) {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 2F
        paint.pathEffect = dashPathEffect
        canvas.drawPath(path, paint)
        paint.style = Paint.Style.FILL_AND_STROKE
        // The dash effect is cleared so the dot is drawn solid.
        paint.pathEffect = null
        canvas.drawCircle(circle.x, circle.y, pointRadius, paint)
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT//透明
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }
}
