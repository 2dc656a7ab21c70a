/*
 * Wraps another drawable, gives it bounds shrunk by per-side insets, and paints two blurred
 * rounded rectangles around it before drawing it. The insets come from inset(). getPadding reports
 * them, and onBoundsChange uses them to place content, so the padding a caller reads matches where
 * the wrapped drawable sits. Setters that change geometry rerun onBoundsChange with the current
 * bounds. Colour setters only ask for a redraw, because draw reads the colours on every call.
 */
package com.sysator.cicada.view.shadow

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.appcompat.graphics.drawable.DrawableWrapper
import kotlin.math.ceil

/**
 * Draws [drawable] inset by the shadow size on the sides turned on by [setOrientation], with a
 * soft rounded shadow around it.
 */
class ShadowDrawableWrapper(context: Context, drawable: Drawable) : DrawableWrapper(drawable) {
    private var shadowMultiplier = 1f
    private var left = true
    private var top = true
    private var right = true
    private var bottom = true
    private var cornerRadius = 0f
    private var shadowSize = 0f
    private var maxShadowSize = 0f
    private var addPaddingForCorners = true
    /**
     * These are ARGB colours. Start has the highest alpha and end is 0, which is fully
     * transparent. draw uses end as the fill colour and the other two as shadow colours.
     */
    private var shadowStartColor = 0x37000000
    private var shadowMiddleColor = 0x14000000
    private var shadowEndColor = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val content = RectF()

    fun setShadowMultiplier(multiplier: Float) {
        shadowMultiplier = multiplier
        onBoundsChange(bounds)
    }

    fun setOrientation(left: Boolean, top: Boolean, right: Boolean, bottom: Boolean) {
        this.left = left
        this.top = top
        this.right = right
        this.bottom = bottom
        onBoundsChange(bounds)
    }

    fun setMShadowStartColor(color: Int) {
        shadowStartColor = color
        invalidateSelf()
    }

    fun setMShadowMiddleColor(color: Int) {
        shadowMiddleColor = color
        invalidateSelf()
    }

    fun setMShadowEndColor(color: Int) {
        shadowEndColor = color
        invalidateSelf()
    }

    fun setCornerRadius(radius: Number) {
        cornerRadius = radius.toFloat()
        onBoundsChange(bounds)
    }

    fun setShadowSize(size: Float, maxSize: Float) {
        shadowSize = size
        maxShadowSize = maxSize
        onBoundsChange(bounds)
    }

    fun setAddPaddingForCorners(add: Boolean) {
        addPaddingForCorners = add
        onBoundsChange(bounds)
    }

    /**
     * For a turned-on side, the inset is maxShadowSize times shadowMultiplier, times 1.5 for top
     * and bottom. With corner padding on, 0.3 of cornerRadius is added, then the sum is rounded
     * up. Example: max 10, multiplier 1 and radius 20 give top 15 + 6 = 21 and left 10 + 6 = 16.
     */
    private fun inset(on: Boolean, vertical: Boolean): Int {
        if (!on) return 0
        val size = maxShadowSize * shadowMultiplier * (if (vertical) 1.5f else 1f)
        return ceil(if (addPaddingForCorners) size + cornerRadius * 0.3f else size).toInt()
    }

    override fun getPadding(padding: Rect): Boolean {
        padding.set(inset(left, false), inset(top, true), inset(right, false), inset(bottom, true))
        return true
    }

    override fun onBoundsChange(bounds: Rect) {
        val padding = Rect().also { getPadding(it) }
        content.set(
            (bounds.left + padding.left).toFloat(), (bounds.top + padding.top).toFloat(),
            (bounds.right - padding.right).toFloat(), (bounds.bottom - padding.bottom).toFloat()
        )
        val inner = Rect()
        // roundOut turns the float rectangle into the Rect that the superclass hands to the
        // wrapped drawable, so the drawable gets the inner area rather than the full bounds.
        content.roundOut(inner)
        super.onBoundsChange(inner)
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        // Example: shadowSize 8 with multiplier 1 draws one layer blurred 8 and shifted down 2,
        // then one blurred 4 and shifted down 1. A zero or negative radius draws no shadow.
        val radius = shadowSize * shadowMultiplier
        if (radius > 0) {
            // A wide faint layer, then a narrow dark one close to the edge.
            paint.color = shadowEndColor
            paint.setShadowLayer(radius, 0f, radius / 4, shadowMiddleColor)
            canvas.drawRoundRect(content, cornerRadius, cornerRadius, paint)
            paint.setShadowLayer(radius / 2, 0f, radius / 8, shadowStartColor)
            canvas.drawRoundRect(content, cornerRadius, cornerRadius, paint)
        }
        super.draw(canvas)
    }
}
