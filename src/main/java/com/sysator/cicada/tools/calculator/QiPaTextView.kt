/*
 * Text view that paints a QuadLineDrawable behind its text, placing the curve's points from the
 * font metrics each time its size changes.
 */
package com.sysator.cicada.tools.calculator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.sysator.cicada.utils.WindowUtils

class QiPaTextView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {
    private val drawable = QuadLineDrawable()

    init {
        includeFontPadding = false
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val fontMetrics = paint?.fontMetrics ?: Paint.FontMetrics()
        // Ascent is negative, so this is minus half the text height; e.g. ascent -30 and descent 8
        // give -19, which puts centerY above the baseline near the text's middle.
        val fontMetricsHeight = (fontMetrics.ascent - fontMetrics.descent) / 2
        val centerY = baseline + fontMetricsHeight + WindowUtils.dip2Px(3F)
        val controlX = 3f
        drawable.start = PointF(controlX, centerY - 24)
        drawable.control = PointF(controlX, centerY)
        drawable.end = PointF(controlX + 24, centerY)
        drawable.circle = PointF(controlX + 36, centerY)
        drawable.lineToBottom = isEnabled
        drawable.setBounds(0, 0, w, h)
    }

    override fun onDraw(canvas: Canvas) {
        // Drawn before super so the text is painted over the line.
        drawable.draw(canvas)
        super.onDraw(canvas)
    }
}
