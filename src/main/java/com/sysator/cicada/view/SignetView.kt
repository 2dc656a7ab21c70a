/*
 * Draws a stamp-like mark tilted 30 degrees: a rounded outline, a title in its upper half, a
 * divider across the middle and a time in its lower half. onSizeChanged lays out the shapes from
 * the view size. onDraw paints them with one shared Paint that each get*Paint helper reconfigures
 * just before use, and it recomputes letter spacing on every draw.
 */
package com.sysator.cicada.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.sysator.cicada.R

class SignetView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Kept in sync with paint, since every part is drawn with that single Paint.
     */
    var color: Int = ContextCompat.getColor(context, R.color.colorRight)
        set(value) {
            field = value
            paint.color = field
            invalidate()
        }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val stroke = RectF()
    private val line = RectF()
    private var radius: Float = 0f
    private val textPosition = PointF()
    private val timePosition = PointF()

    var text: String? = null
        set(value) {
            field = value
            invalidate()
        }

    var time: String? = null
        set(value) {
            field = value
            invalidate()
        }

    init {
        paint.color = color
        radius = dp2Px(8f)
        minimumWidth = 300
        minimumHeight = 300
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Both dimensions are measured from the width spec, so the height is set by the same
        // constraint as the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.rotate(-30f, stroke.centerX(), stroke.centerY())
        canvas.drawRoundRect(stroke, radius, radius, getStrokePaint(paint))
        canvas.drawText(
            text ?: "",
            textPosition.x,
            textPosition.y,
            getTitlePaint(paint).apply { letterSpacing = titleLetterSpacing })
        canvas.drawLine(line.left, line.top, line.right, line.bottom, getLinePaint(paint))
        canvas.drawText(
            time ?: "",
            timePosition.x,
            timePosition.y,
            getTimePaint(paint).apply { letterSpacing = timeLetterSpacing })
        canvas.restore()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Example: w = 300 gives a 259.8 × 150 outline, offset by 20.1 horizontally and (h −
        // 150)/2 vertically to centre it.
        val right = w * Math.cos(Math.toRadians(30.0)).toFloat()
        val bottom = w / 2f
        stroke.set(0f, 0f, right, bottom)
        stroke.offset((w - right) / 2f, (h - bottom) / 2f)
        line.set(stroke)
        // Insetting by half the height from top and bottom collapses the line to zero height at
        // the outline's middle, 13dp in from each side.
        line.inset(dp2Px(13f), bottom / 2)
        // The text is centred on the line at one quarter of the outline's height; the time below
        // uses three quarters.
        textPosition.set(
            stroke.centerX(),
            stroke.top + stroke.height() * 0.25f + getBaselineOffset(getTitlePaint(paint).fontMetrics)
        )
        timePosition.set(
            stroke.centerX(),
            stroke.top + stroke.height() * 0.75f + getBaselineOffset(getTimePaint(paint).fontMetrics)
        )
    }

    private fun dp2Px(dp: Float): Float {
        // Rounds to a whole pixel, e.g. density 2.75 × 8dp = 22px.
        return Math.rint((context.resources.displayMetrics.density * dp).toDouble()).toFloat()
    }

    private fun getStrokePaint(paint: Paint): Paint {
        paint.apply {
            style = Paint.Style.STROKE
            strokeWidth = dp2Px(2f)
        }
        return paint
    }

    private fun getTitlePaint(paint: Paint): Paint {
        paint.apply {
            textSize = dp2Px(16f)
            isFakeBoldText = true
            strokeWidth = dp2Px(1f)
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
        }
        return paint
    }

    private fun getLinePaint(paint: Paint): Paint {
        paint.apply {
            strokeWidth = dp2Px(1f)
            style = Paint.Style.FILL
        }
        return paint
    }

    private fun getTimePaint(paint: Paint): Paint {
        paint.apply {
            textSize = dp2Px(10.7f)
            isFakeBoldText = false
            strokeWidth = dp2Px(1f)
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
        }
        return paint
    }

    private fun getBaselineOffset(fontMetrics: Paint.FontMetrics): Float {
        // Half the glyph height minus the descent: adding this to a y value centres the text
        // vertically on that y.
        return ((fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent)
    }

    private val titleLetterSpacing: Float
        get() {
            text?.let {
                val count = it.length
                if (count < 2) return 0f
                val titlePaint = getTitlePaint(paint).apply { letterSpacing = 0f }
                // Spreads the gap between the divider width and the unspaced text width over count
                // − 1 gaps. Dividing by one glyph's width turns pixels into ems, the unit
                // letterSpacing uses. E.g. a 200px line, 140px text, 4 chars and a 40px glyph give
                // 60 / 3 / 40 = 0.5.
                return (line.width() - titlePaint.measureText(text)) / (count - 1) / titlePaint.measureText(
                    "已"
                )
            }
            return 0f
        }

    private val timeLetterSpacing: Float
        get() {
            time?.let {
                val count = it.length
                if (count < 2) return 0f
                val timePaint = getTimePaint(paint).apply { letterSpacing = 0f }
                // Same stretch as the title but with the smaller time font; a time with fewer than
                // two characters gets no spacing.
                return (line.width() - timePaint.measureText(it)) / (count - 1) / timePaint.measureText(
                    "已"
                )
            }
            return 0f
        }
}
