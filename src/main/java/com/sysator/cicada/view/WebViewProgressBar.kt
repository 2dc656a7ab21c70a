/*
 * Draws one rectangle in colorPrimary from the left edge over the full height, its width scaled by
 * progress.
 */
package com.sysator.cicada.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.sysator.cicada.R

/** A thin bar filled in proportion to [progress] (0..100). */
class WebViewProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint().apply { color = ContextCompat.getColor(context, R.color.colorPrimary) }

    var progress: Int = 0
        set(value) {
            field = value
            // invalidate schedules onDraw, so the bar follows each new value.
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        // e.g. width 400 and progress 25 fill 0 to 100px.
        canvas.drawRect(0f, 0f, width * progress / 100f, height.toFloat(), paint)
    }
}
