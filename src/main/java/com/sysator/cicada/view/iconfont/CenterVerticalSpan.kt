package com.sysator.cicada.view.iconfont

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan
import kotlin.math.roundToInt

/**
 * Draws its text centred on the line's vertical middle, so text sits level with larger icon glyphs.
 */
class CenterVerticalSpan : ReplacementSpan() {
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
        if (text == null) 0 else paint.measureText(text, start, end).roundToInt()

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        if (text == null) return
        val fm = paint.fontMetrics
        val baseline = (top + bottom) / 2f - (fm.ascent + fm.descent) / 2f
        canvas.drawText(text, start, end, x, baseline, paint)
    }
}
