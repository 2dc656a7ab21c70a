/*
 * Builds a solid-colour rounded-rectangle drawable with explicit bounds.
 */
package com.sysator.cicada.utils

import android.graphics.drawable.GradientDrawable

object ShapeUtils {
  fun createShapeDrawable(corner: Int, color: Int, width: Int, height: Int): GradientDrawable {
    val gradientDrawable = GradientDrawable()
    gradientDrawable.shape = GradientDrawable.RECTANGLE //矩形
    gradientDrawable.setColor(color)
    gradientDrawable.cornerRadius = corner.toFloat()
    // The bounds start at 0,0, so the rectangle is width by height pixels, and cornerRadius is
    // also in pixels.
    gradientDrawable.setBounds(0, 0, width, height)
    return gradientDrawable
  }
}
