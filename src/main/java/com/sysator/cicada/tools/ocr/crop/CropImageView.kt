/*
 * Lets the user drag the four corners of a frame over a fitted picture, then cuts out the framed
 * part as an upright rectangle. Corners are kept in picture pixels. onDraw and the touch code
 * convert them to and from view coordinates through imageMatrix and the padding, so the frame
 * stays on the same part of the picture at any scale. setImageToCrop must come first, because
 * without a picture the methods that need one return early or give null.
 */
package com.sysator.cicada.tools.ocr.crop

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.hypot
import kotlin.math.max

/**
 * Shows a picture with a four-corner crop frame (top-left, top-right, bottom-right, bottom-left,
 * in picture pixels) whose corners can be dragged; [crop] straightens the framed part.
 */
class CropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    private var bitmap: Bitmap? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 3 * resources.displayMetrics.density
    }
    /**
     * Index in cropPoints of the corner being dragged, or -1 when no corner is being dragged.
     */
    private var dragging = -1

    /**
     * The setter redraws only when the whole array is replaced. Dragging changes a Point in place,
     * so the touch code calls invalidate itself.
     */
    var cropPoints: Array<Point> = emptyArray()
        set(value) {
            field = value
            invalidate()
        }

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    fun setImageToCrop(bitmap: Bitmap) {
        this.bitmap = bitmap
        setImageBitmap(bitmap)
        setFullImgCrop()
    }

    fun setFullImgCrop() {
        val b = bitmap ?: return
        cropPoints = arrayOf(Point(0, 0), Point(b.width, 0), Point(b.width, b.height), Point(0, b.height))
    }

    /** True when the frame is a convex quadrilateral, the only shape [crop] can straighten. */
    fun canRightCrop(): Boolean {
        if (cropPoints.size != 4) return false
        // Cross product of each pair of neighbouring edges, computed in Long so that it cannot
        // overflow Int. For the full frame of a 100x50 picture, the first edge (100,0) and the
        // next edge (0,50) give 100*50 = 5000.
        val signs = (0 until 4).map {
            val a = cropPoints[it]; val b = cropPoints[(it + 1) % 4]; val c = cropPoints[(it + 2) % 4]
            (b.x - a.x).toLong() * (c.y - b.y) - (b.y - a.y).toLong() * (c.x - b.x)
        }
        // All four signs must match, so every turn goes the same way. A zero (three corners on one
        // line) or mixed signs reject the frame.
        return signs.all { it > 0 } || signs.all { it < 0 }
    }

    fun crop(): Bitmap? {
        val b = bitmap ?: return null
        if (!canRightCrop()) return null
        val p = cropPoints
        // Each output side is the longer of two opposite edges. The minimum of 1 px is needed
        // because createBitmap rejects a zero size.
        val w = max(dist(p[0], p[1]), dist(p[3], p[2])).toInt().coerceAtLeast(1)
        val h = max(dist(p[0], p[3]), dist(p[1], p[2])).toInt().coerceAtLeast(1)
        val src = p.flatMap { listOf(it.x.toFloat(), it.y.toFloat()) }.toFloatArray()
        // Corners 0 to 3 map in order to top-left, top-right, bottom-right and bottom-left, so the
        // order of the corners sets how the result is oriented.
        val matrix = Matrix().apply { setPolyToPoly(src, 0, floatArrayOf(0f, 0f, w.toFloat(), 0f, w.toFloat(), h.toFloat(), 0f, h.toFloat()), 0, 4) }
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also {
            Canvas(it).drawBitmap(b, matrix, Paint(Paint.FILTER_BITMAP_FLAG))
        }
    }

    private fun dist(a: Point, b: Point) = hypot((a.x - b.x).toDouble(), (a.y - b.y).toDouble())

    private fun toView(p: Point) = floatArrayOf(p.x.toFloat(), p.y.toFloat()).also { imageMatrix.mapPoints(it) }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (cropPoints.size != 4) return
        val path = Path()
        cropPoints.forEachIndexed { i, p ->
            val v = toView(p)
            if (i == 0) path.moveTo(v[0] + paddingLeft, v[1] + paddingTop) else path.lineTo(v[0] + paddingLeft, v[1] + paddingTop)
        }
        path.close()
        canvas.drawPath(path, paint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x - paddingLeft
        val y = event.y - paddingTop
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val touch = 40 * resources.displayMetrics.density
                // Takes the first corner within 40 dp of the touch. Returning false on a miss
                // means the view gets no further events from that gesture.
                dragging = cropPoints.indices.firstOrNull { toView(cropPoints[it]).let { v -> hypot(v[0] - x, v[1] - y) < touch } } ?: -1
                return dragging >= 0
            }
            MotionEvent.ACTION_MOVE -> if (dragging >= 0) {
                val inverse = Matrix().also { imageMatrix.invert(it) }
                val pt = floatArrayOf(x, y).also { inverse.mapPoints(it) }
                val b = bitmap ?: return true
                cropPoints[dragging].set(pt[0].toInt().coerceIn(0, b.width), pt[1].toInt().coerceIn(0, b.height))
                invalidate()
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragging = -1
        }
        return super.onTouchEvent(event)
    }
}
