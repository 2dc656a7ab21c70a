/*
 * Wraps a click callback in a ClickableSpan and draws the span's text in the accent color with no
 * underline.
 */
package com.sysator.cicada

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import androidx.core.content.ContextCompat

class CommonClickableSpan(val onClick: (View) -> Unit) : ClickableSpan() {
    override fun onClick(widget: View) {
        onClick.invoke(widget)
    }
    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
        ds.color = ContextCompat.getColor(CicadaApp.getMyApplicationContext(), R.color.colorAccent)
    }
}
