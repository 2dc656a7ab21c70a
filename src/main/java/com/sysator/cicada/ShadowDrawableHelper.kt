/*
 * Builds ShadowDrawableWrapper presets around a given background drawable. Each function creates a
 * fresh wrapper, sets its four orientation flags, sets a corner radius and a pair of shadow sizes
 * mostly from dimension resources, and returns it; no state is kept between calls. The presets
 * differ only in which flags are on, whether colors, multiplier or corner padding are set, and
 * which dimensions they read.
 */
package com.sysator.cicada

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.shadow.ShadowDrawableWrapper

object ShadowDrawableHelper {

    /**
     * The three colors share one RGB value with alpha ff, 80 and 00, so the shadow fades from
     * opaque to transparent. The 24 dp radius goes through WindowUtils.dip2Px instead of coming
     * from a resource.
     */
    fun buttonRadiusDrawable(context: Context, background: Drawable): ShadowDrawableWrapper {
        val drawable = ShadowDrawableWrapper(context, background)
        val res = context.resources
        drawable.setShadowMultiplier(1f)
        drawable.setOrientation(true, true, true, true)
        drawable.setMShadowStartColor(Color.parseColor("#ffb9d0ff"))
        drawable.setMShadowMiddleColor(Color.parseColor("#80b9d0ff"))
        drawable.setMShadowEndColor(Color.parseColor("#00b9d0ff"))
        drawable.setCornerRadius(WindowUtils.dip2Px(24f))
        drawable.setShadowSize(res.getDimension(R.dimen.item_card_elevation), res.getDimension(R.dimen.max_item_card_elevation))
        return drawable
    }

    /**
     * Leaves colors and multiplier at whatever the wrapper holds, and sets only the four flags,
     * the card radius and the card elevation pair.
     */
    fun allRadiusDrawable(context: Context, background: Drawable): ShadowDrawableWrapper {
        val drawable = ShadowDrawableWrapper(context, background)
        val res = context.resources
        drawable.setOrientation(true, true, true, true)
        drawable.setCornerRadius(res.getDimension(R.dimen.item_card_radius))
        drawable.setShadowSize(res.getDimension(R.dimen.item_card_elevation), res.getDimension(R.dimen.max_item_card_elevation))
        return drawable
    }

    /**
     * Same shape as allRadiusDrawable, but with a lighter color fading through the same alpha
     * steps and the mid elevation as the first shadow size.
     */
    fun allRadiusLightDrawable(context: Context, background: Drawable): ShadowDrawableWrapper {
        val drawable = ShadowDrawableWrapper(context, background)
        val res = context.resources
        drawable.setOrientation(true, true, true, true)
        drawable.setMShadowStartColor(Color.parseColor("#fff2f3f8"))
        drawable.setMShadowMiddleColor(Color.parseColor("#80f2f3f8"))
        drawable.setMShadowEndColor(Color.parseColor("#00f2f3f8"))
        drawable.setCornerRadius(res.getDimension(R.dimen.item_card_radius))
        drawable.setShadowSize(res.getDimension(R.dimen.mid_item_card_elevation), res.getDimension(R.dimen.max_item_card_elevation))
        return drawable
    }

    /**
     * Apart from the multiplier, setAddPaddingForCorners(false) is the only difference from
     * allRadiusDrawable.
     */
    fun allRadiusByNoEdgesDrawable(context: Context, background: Drawable): ShadowDrawableWrapper {
        val drawable = ShadowDrawableWrapper(context, background)
        val res = context.resources
        drawable.setShadowMultiplier(1f)
        drawable.setOrientation(true, true, true, true)
        drawable.setCornerRadius(res.getDimension(R.dimen.item_card_radius))
        drawable.setShadowSize(res.getDimension(R.dimen.item_card_elevation), res.getDimension(R.dimen.max_item_card_elevation))
        drawable.setAddPaddingForCorners(false)
        return drawable
    }

    /**
     * Every orientation flag is off, and the radius and both shadow sizes are read from
     * no_elevation.
     */
    fun allNoRadiusByNoEdgesDrawable(context: Context, background: Drawable): ShadowDrawableWrapper {
        val drawable = ShadowDrawableWrapper(context, background)
        val res = context.resources
        drawable.setShadowMultiplier(1f)
        drawable.setOrientation(false, false, false, false)
        drawable.setCornerRadius(res.getDimension(R.dimen.no_elevation))
        drawable.setShadowSize(res.getDimension(R.dimen.no_elevation), res.getDimension(R.dimen.no_elevation))
        drawable.setAddPaddingForCorners(false)
        return drawable
    }

    /**
     * Returns the plain Drawable type, so callers must cast to reach the wrapper setters. Only the
     * fourth flag is off.
     */
    fun topRadiusDrawable(context: Context, background: Drawable): Drawable {
        val drawable = ShadowDrawableWrapper(context, background)
        val res = context.resources
        drawable.setOrientation(true, true, true, false)
        drawable.setCornerRadius(res.getDimension(R.dimen.item_card_radius))
        drawable.setShadowSize(res.getDimension(R.dimen.item_card_elevation), res.getDimension(R.dimen.max_item_card_elevation))
        return drawable
    }

    /**
     * The second and fourth flags are off. This preset is also typed as a plain Drawable.
     */
    fun leftAndRightRadiusDrawable(context: Context, background: Drawable): Drawable {
        val drawable = ShadowDrawableWrapper(context, background)
        val res = context.resources
        drawable.setOrientation(true, false, true, false)
        drawable.setCornerRadius(res.getDimension(R.dimen.item_card_radius))
        drawable.setShadowSize(res.getDimension(R.dimen.item_card_elevation), res.getDimension(R.dimen.max_item_card_elevation))
        return drawable
    }

    /**
     * Only the second flag is off, where topRadiusDrawable turns off the fourth instead.
     */
    fun bottomRadiusDrawable(context: Context, background: Drawable): ShadowDrawableWrapper {
        val drawable = ShadowDrawableWrapper(context, background)
        val res = context.resources
        drawable.setOrientation(true, false, true, true)
        drawable.setCornerRadius(res.getDimension(R.dimen.item_card_radius))
        drawable.setShadowSize(res.getDimension(R.dimen.item_card_elevation), res.getDimension(R.dimen.max_item_card_elevation))
        return drawable
    }

    /**
     * Only the fourth flag is on, the reverse of topRadiusDrawable.
     */
    fun calendarRadiusDrawable(context: Context, background: Drawable): ShadowDrawableWrapper {
        val drawable = ShadowDrawableWrapper(context, background)
        val res = context.resources
        drawable.setOrientation(false, false, false, true)
        drawable.setCornerRadius(res.getDimension(R.dimen.item_card_radius))
        drawable.setShadowSize(res.getDimension(R.dimen.item_card_elevation), res.getDimension(R.dimen.max_item_card_elevation))
        return drawable
    }
}
