package com.sysator.cicada.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Accepts an edit only if the field then holds at most two digits in 0..[max].
 */
open class TimeHourFilter(private val max: Int = 23) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.replaceRange(dstart, dend, source.subSequence(start, end)).toString()
        if (result.isEmpty()) return null
        val value = if (result.length <= 2) result.toIntOrNull() else null
        return if (value != null && value in 0..max) null else ""
    }
}
