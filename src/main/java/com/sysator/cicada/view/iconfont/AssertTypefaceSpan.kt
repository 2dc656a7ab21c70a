package com.sysator.cicada.view.iconfont

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import com.sysator.cicada.CicadaApp

/**
 * Applies a font from the app's assets, e.g. "iconfont.ttf". Each font is loaded once; a font
 * missing from the assets leaves the text in the default typeface.
 */
class AssertTypefaceSpan(private val assetFontName: String) : MetricAffectingSpan() {
    private val typeface: Typeface?
        get() = cache.getOrPut(assetFontName) {
            try {
                Typeface.createFromAsset(CicadaApp.getMyApplicationContext().assets, assetFontName)
            } catch (e: RuntimeException) {
                null
            }
        }

    override fun updateDrawState(tp: TextPaint) = applyTo(tp)

    override fun updateMeasureState(textPaint: TextPaint) = applyTo(textPaint)

    private fun applyTo(paint: TextPaint) {
        typeface?.let { paint.typeface = it }
    }

    private companion object {
        val cache = HashMap<String, Typeface?>()
    }
}
