/*
 * Glide target that shows a member avatar in an IconFontTextView: a loaded drawable is drawn as
 * the left compound drawable, sized to the view, while a failed or cleared load falls back to a
 * colored oval background with the last two characters of the text. The constructor centers the
 * text and makes it white before Glide uses the view. Drawing is posted to the view so that width
 * and height are read after layout. The text size is fixed from the first placeholder's width, and
 * the oval drawables are shared by every instance through a cache keyed on width and color.
 */
package com.sysator.cicada.utils.glide

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableString
import android.util.SparseArray
import android.view.Gravity
import androidx.core.content.ContextCompat
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.sysator.cicada.R
import com.sysator.cicada.view.iconfont.CenterVerticalSpan
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 * @description 加载头像
 */
class IconFontTextViewTarget(target: IconFontTextView, var textContent: String, private val colorFlag: Int) : CustomViewTarget<IconFontTextView, Drawable>(target.apply {
    gravity = Gravity.CENTER
    setTextColor(Color.WHITE)
}) {
    var textSize: Float = 0F
    // Indexed by colorFlag, so the flag must stay within 0 to 6. Callers derive 0 to 4 from the
    // member id and pass 5 or 6 for special member states.
    private val allColors = intArrayOf(
            ContextCompat.getColor(view.context, R.color.colorAvatarOne),
            ContextCompat.getColor(view.context, R.color.colorAvatarTwo),
            ContextCompat.getColor(view.context, R.color.colorAvatarThree),
            ContextCompat.getColor(view.context, R.color.colorAvatarFour),
            ContextCompat.getColor(view.context, R.color.colorAvatarFive),
            ContextCompat.getColor(view.context, R.color.colorAccent),
            ContextCompat.getColor(view.context, R.color.colorLightGray)
    )

    override fun onLoadFailed(errorDrawable: Drawable?) {
        loadPlaceHolder()
    }

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        // Removes the placeholder text and oval so they don't show behind the loaded image.
        view.text = null
        view.background = null
        view.post {
            // The drawable is stretched to the full view box, which is only known once layout has
            // run.
            resource.bounds = Rect(0, 0, view.width, view.height)
            view.setCompoundDrawables(resource, null, null, null)
        }
    }

    private fun loadPlaceHolder() {
        view.apply {
            post {
                setCompoundDrawables(null, null, null, null)
                background = createBackground()
                // Text size is derived once from the view width
                if (this@IconFontTextViewTarget.textSize == 0F) {
                    // A quarter of the width in pixels, turned into scaled units for setTextSize.
                    // For example, a 120 px view at density 3 gives 30 px and setTextSize(10). The
                    // value is stored so later placeholders keep that size.
                    val size = width / 4F
                    setTextSize(size / view.context.resources.displayMetrics.density)
                    this@IconFontTextViewTarget.textSize = size
                }

                val ss = SpannableString(selfText)
                ss.setSpan(CenterVerticalSpan(), 0, ss.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                text = ss
            }
        }
    }

    // Last two characters of the text, shown as the placeholder
    var selfText: String
        get() {
            // For "Alice" the start index is 3, giving "ce". Texts of one or two characters start
            // at 0 and are shown whole.
            val id0 = if ((textContent.length - 2) > 0) textContent.length - 2 else 0
            return textContent.substring(id0)
        }
        set(value) {}

    private fun createBackground(): Drawable {
        val fillColor = allColors[colorFlag]
        // The key mixes width and color. For example, width 100 gives 3100 plus the color int.
        // Every view with the same width and color reuses the same drawable object.
        val key = view.width * 31 + fillColor
        var drawable: GradientDrawable? = backgroundCache.get(key)
        if (drawable == null) {
            drawable = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(fillColor)
            }
            backgroundCache.put(key, drawable)
        }
        return drawable
    }

    override fun onResourceCleared(placeholder: Drawable?) {
        loadPlaceHolder()
    }

    override fun onDestroy() {
        super.onDestroy()
        view.text = null
        view.background = null
    }

    companion object {
        /**
         * Shared across all targets, so cached ovals outlive any single view.
         */
        val backgroundCache: SparseArray<GradientDrawable> by lazy { SparseArray<GradientDrawable>(5) }
    }
}
