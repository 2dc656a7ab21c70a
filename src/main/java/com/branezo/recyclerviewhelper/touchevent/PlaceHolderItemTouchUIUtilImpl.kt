/*
 * Draws a dragged or swiped RecyclerView item as a raised view above a picture of the slot it
 * left. onDraw runs on each frame of the gesture. It first paints the place-holder bitmap into the
 * view's layout bounds, then shifts the view by the drag offset and sets its elevation while the
 * finger is down. clearView takes the elevation and offset away again. Radius, elevation and
 * bitmap are plain fields that are read on every draw.
 */
package com.branezo.recyclerviewhelper.touchevent

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.ItemTouchUIUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the dragged view raised by the set elevation and fills the slot it left with the place
 * holder bitmap (stretched, corners rounded by the set radius).
 */
class PlaceHolderItemTouchUIUtilImpl : ItemTouchUIUtil {
    private var radius = 0f
    private var elevation = 0f
    private var placeHolder: Bitmap? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bounds = RectF()

    fun setRadius(radius: Number) {
        this.radius = radius.toFloat()
    }

    fun setElevation(elevation: Number) {
        this.elevation = elevation.toFloat()
    }

    fun setPlaceHolder(placeHolder: Bitmap) {
        this.placeHolder = placeHolder
    }

    override fun onDraw(c: Canvas, recyclerView: RecyclerView, view: View, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        placeHolder?.let {
            // left and top are the layout position, without translation, so the fill stays at the
            // original slot while the view moves.
            bounds.set(view.left.toFloat(), view.top.toFloat(), view.right.toFloat(), view.bottom.toFloat())
            // The bitmap is scaled to the view's size each frame. coerceAtLeast(1) keeps
            // createScaledBitmap from getting a zero size, which it rejects; a 0×48 view gives
            // 1×48.
            paint.shader = BitmapShader(Bitmap.createScaledBitmap(it, view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), false), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            c.save()
            // The shader starts at the canvas origin, so the canvas is moved to the slot and the
            // rect is drawn from (0,0). This keeps the bitmap lined up with the rounded rect.
            c.translate(bounds.left, bounds.top)
            bounds.offsetTo(0f, 0f)
            c.drawRoundRect(bounds, radius, radius, paint)
            c.restore()
        }
        // The elevation is only set while the finger is down; it stays while the item settles,
        // until clearView resets it.
        if (isCurrentlyActive) ViewCompat.setElevation(view, elevation)
        view.translationX = dX
        view.translationY = dY
    }

    override fun onDrawOver(c: Canvas, recyclerView: RecyclerView, view: View, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
    }

    override fun clearView(view: View) {
        ViewCompat.setElevation(view, 0f)
        view.translationX = 0f
        view.translationY = 0f
    }

    override fun onSelected(view: View) {
    }
}
