/*
 * Input filter for decimal numbers with up to integer digits before the point and fraction digits
 * after it. The total length is capped at integer + fraction + 1.
 */
package com.sysator.cicada.project.more

import android.text.InputFilter
import android.text.Spanned
import kotlin.math.max
import kotlin.math.min
import kotlin.text.Regex

class FloatCharSequenceFilter(private val regex: Regex, private val integer: Int = 2, private val fraction: Int) : InputFilter {
    private val max = integer + fraction + 1

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {

        run check@{
            var i = 0
            while (i < source.length) {
                val c = source[i]
                // Any character in source other than a digit or '.' drops the whole insertion.
                if (c != '.' && (c < '0' || c > '9')) {
                    return ""
                }
                i++
            }
        }

        // Room left once the replaced span is removed, capped by the inserted length. With integer
        // 2, fraction 2, dest "12.3" and "45" typed at the end, distance is min(5 - 4, 2) = 1.
        val distance = min(max - (dest.length - (dend - dstart)), end - start)

        val result = StringBuilder(dest).replace(dstart, dend, source.subSequence(start, start + max(distance, 0)).toString())

        return when {
            distance <= 0 -> ""
            // A first '.' or '0' becomes "0.". After a lone "0", the next branch refuses any
            // further digit.
            dest.isEmpty() && (source.toString() == "." || source.toString() == "0") -> "0."
            dest.toString() == "0" && dstart != 0 && source.subSequence(start, start + distance).toString() != "." -> ""
            regex.matches(result) -> if (distance < end - start) source.subSequence(start, start + distance) else null
            // A non-matching entry into empty text is rebuilt. With integer 2 and fraction 2,
            // "12345" is cut to "1234" and becomes "12.34".
            dest.isEmpty() -> {
                result.delete(0, result.length)
                result.append(source.replace(Regex("\\."), ""))
                result.delete(min(integer + fraction, result.length), result.length)
                result.insert(max(0, result.length - fraction), '.')
            }
            else -> dest.subSequence(dstart, dend)
        }
    }

}
