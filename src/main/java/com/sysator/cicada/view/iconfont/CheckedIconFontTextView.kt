/*
 * Extends a checked text view so that an icon-font glyph can be inserted into its text, replaced,
 * or drawn from an existing character, and so that the glyph at index 0 follows the checked state.
 * Layout attributes are read once at construction and, when an icon is given, passed to setIcon.
 * Every text edit goes through IconFontSpannableStringBuilder, and the result is assigned back to
 * text. icon and iconPosition record the last glyph applied, and onCreateDrawableState reads icon
 * to decide whether a glyph must be inserted before it can be swapped.
 */
package com.sysator.cicada.view.iconfont

import android.content.Context
import android.text.Spannable
import android.util.AttributeSet
import android.widget.CheckedTextView

import com.sysator.cicada.R

class CheckedIconFontTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CheckedTextView(context, attrs, defStyleAttr) {
    var icon: CharSequence? = null
    var iconPosition = 0
    var iconSize = 0

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.IconFontTextView, defStyleAttr, 0)
        // Only the attributes present in the layout are visited, so an absent one leaves its field
        // at null or 0.
        for (index in 0 until a.length()) {
            when (val attr = a.getIndex(index)) {
                R.styleable.IconFontTextView_icon -> {
                    icon = a.getString(attr)
                }
                R.styleable.IconFontTextView_icon_position -> {
                    iconPosition = a.getInt(attr, 0)
                }
                R.styleable.IconFontTextView_icon_size -> {
                    // getDimension returns pixels, and the init call below passes dip as false.
                    iconSize = a.getDimension(attr, 0F).toInt()
                }
            }
        }
        a.recycle()
        icon?.let {
            setIcon(iconPosition, iconSize, it, false)
        }
    }


    fun setIcon(
        position: Int,
        size: Int,
        txt: CharSequence?,
        dip: Boolean = true,
        centerVertical: Boolean = false
    ) {
        icon = txt
        iconPosition = position
        val ssb = IconFontSpannableStringBuilder.insertIcon(
            text,
            position,
            size, dip, txt
        )
        if (centerVertical) {
            val start: Int
            val end: Int
            // text has not been reassigned yet, so it is still the text before insertion. With a
            // one-character icon and a four-character text, the span covers 1 to 5, which is the
            // original text when the glyph sits at index 0.
            start = txt?.length ?: 0
            end = start + text.length
            ssb.setSpan(
                CenterVerticalSpan(),
                start,
                end,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        text = ssb
    }

    fun setIcon(position: Int, size: Int, res: Int, dip: Boolean = true) {
        icon = context.getString(res)
        iconPosition = position
        text = IconFontSpannableStringBuilder.insertIcon(text ?: "", position, size, dip, icon)
    }

    fun replaceIcon(position: Int, txt: CharSequence) {
        icon = txt
        text = IconFontSpannableStringBuilder.replaceIcon(text, position, txt)
    }

    fun drawAsIcon(iconPos: Int, size: Int) {
        iconSize = size
        // The single character at iconPos becomes the recorded icon. iconPos must be a valid
        // index, or subSequence throws.
        icon = text.subSequence(iconPos, iconPos + 1)
        iconPosition = iconPos
        text = IconFontSpannableStringBuilder.drawAsIcon(text, iconPos, size)
    }

    fun removeIcon(iconPos: Int) {
        // Only one character is removed. icon and iconPosition keep their old values.
        text = text.removeRange(iconPos, iconPos + 1)
    }

    // Swaps the leading icon to match the checked state.
    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val drawableState = super.onCreateDrawableState(extraSpace)
        // With no icon recorded yet, a checked glyph of size 14 is inserted at index 0 first, so
        // that replaceIcon below has a glyph to overwrite.
        if (icon.isNullOrEmpty()) {
            setIcon(0, 14, R.string.icon_checked_round)
        }
        if (isChecked) {
            replaceIcon(0, context.getString(R.string.icon_checked_round))
        } else {
            replaceIcon(0, context.getString(R.string.icon_unchecked_round))
        }
        return drawableState
    }
}
