/*
 * Adds icon-font glyphs to a text view by inserting them into its text, replacing them, or styling
 * an existing character as one. IconFontSpannableStringBuilder does the span work, and the result
 * is assigned back to text. The icon, icon_position and icon_size layout attributes are read once
 * in init and, when an icon is given, applied through setIcon. icon, iconPosition and iconSize
 * record the last glyph applied. setIcon can also wrap the text beside the glyph in a
 * CenterVerticalSpan.
 */
package com.sysator.cicada.view.iconfont

import android.content.Context
import android.text.Spannable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.sysator.cicada.R

class IconFontTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    var icon: CharSequence? = null
    var iconPosition = 0
    var iconSize = 0

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.IconFontTextView, defStyleAttr, 0)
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
        // Only a glyph at index 0 or at text.length - 1 gets a span; any other position leaves
        // centerVertical with no effect. text here still holds the text before insertion.
        if (centerVertical) {
            if (position == 0) {
                val start: Int
                val end: Int
                start = txt?.length ?: 0
                end = start + text.length
                ssb.setSpan(
                    CenterVerticalSpan(),
                    start,
                    end,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            } else if (position == text.length - 1) {
                // For the three-character text "abc" and position 2, the span covers 0 to 2,
                // excluding the last index.
                ssb.setSpan(
                    CenterVerticalSpan(),
                    0,
                    text.length - 1,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        }
        text = ssb
    }

    fun setIcon(position: Int, size: Int, res: Int, dip: Boolean = true) {
        icon = context.getString(res)
        iconPosition = position
        text = IconFontSpannableStringBuilder.insertIcon(text ?: "", position, size, dip, icon)
    }

    fun setIcon(txtColor: Int, textSize: Int, icon: Int) = setIcon(txtColor, textSize, icon, true)

    fun setIcon(txtColor: Int, textSize: Int, icon: CharSequence?) = setIcon(txtColor, textSize, icon, true)

    fun replaceIcon(position: Int, txt: CharSequence) {
        icon = txt
        text = IconFontSpannableStringBuilder.replaceIcon(text, position, txt)
    }

    fun drawAsIcon(iconPos: Int, size: Int) {
        iconSize = size
        // iconPos must be a valid index, or subSequence throws.
        icon = text.subSequence(iconPos, iconPos + 1)
        iconPosition = iconPos
        text = IconFontSpannableStringBuilder.drawAsIcon(text, iconPos, size)
    }

    fun removeIcon(iconPos: Int) {
        // Only one character is removed. icon and iconPosition keep their old values.
        text = text.removeRange(iconPos, iconPos + 1)
    }
}
