/*
 * Builds its text from one clickable span for the content and, when the text runs past two lines,
 * a second span for the switch. Each setter stores its value and calls render, which measures the
 * content at the current width. A width change renders again, so the fold follows the real layout.
 */
package com.sysator.cicada.view

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * Text folded to [COLLAPSED_LINES] lines with a "展开"/"收起" switch after it. Taps on the text and
 * on the switch go to [ClickListener].
 */
class ExpandTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    interface ClickListener {
        fun onSpecialTextClick(currentExpand: Boolean)
        fun onContentTextClick()
    }

    private var listener: ClickListener? = null
    private var content: CharSequence = ""
    private var expand = false
    /**
     * Captured once at construction, so later setTextColor calls do not change the content span's
     * color.
     */
    private var contentColor = currentTextColor

    init {
        // Taps on a ClickableSpan need LinkMovementMethod, and the transparent highlight hides the
        // flash on a tap.
        movementMethod = LinkMovementMethod.getInstance()
        highlightColor = Color.TRANSPARENT
    }

    fun setClickListener(listener: ClickListener) {
        this.listener = listener
    }

    fun setContentTextColor(color: Int) {
        contentColor = color
        render()
    }

    fun setCurrentText(text: String) {
        content = text
        render()
    }

    fun setExpand(expand: Boolean) {
        this.expand = expand
        render()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The render is posted, so it runs after the current layout pass has settled the new
        // width.
        if (w != oldw) post { render() }
    }

    private fun span(text: CharSequence, color: Int, onClick: () -> Unit) = SpannableStringBuilder(text).apply {
        setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = onClick()
            override fun updateDrawState(ds: TextPaint) {
                ds.color = color
            }
        }, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun render() {
        // Before the first layout the width is 0, so the whole content shows without a switch.
        val width = width - paddingLeft - paddingRight
        var shown = content
        var special: String? = null
        if (width > 0) {
            @Suppress("DEPRECATION")
            val layout = StaticLayout(content, paint, width, android.text.Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
            if (layout.lineCount > COLLAPSED_LINES) {
                // Expanded text stays whole and gets " 收起"; folded text is cut so that "... 展开"
                // fits.
                special = if (expand) " 收起" else "... 展开"
                if (!expand) {
                    // Leaves room for the switch on the last shown line.
                    val end = layout.getLineEnd(COLLAPSED_LINES - 1) - special.length - 1
                    // If the second line ends at character 40, then 40 - 6 - 1 = 33 characters
                    // remain. The lower bound of 0 covers very short lines.
                    shown = content.subSequence(0, end.coerceAtLeast(0))
                }
            }
        }
        val builder = span(shown, contentColor) { listener?.onContentTextClick() }
        // The view never toggles itself. The listener gets the current state and must call
        // setExpand.
        special?.let { builder.append(span(it, linkTextColors?.defaultColor ?: contentColor) { listener?.onSpecialTextClick(expand) }) }
        text = builder
    }

    private companion object {
        const val COLLAPSED_LINES = 2
    }
}
