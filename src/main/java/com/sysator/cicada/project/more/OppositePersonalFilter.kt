/*
 * Input filter that rejects an insertion containing a non-letter, non-digit character unless the
 * whole inserted text matches pattern s.
 */
package com.sysator.cicada.project.more

import android.text.InputFilter
import android.text.Spanned
import java.util.regex.Pattern

class OppositePersonalFilter(val s: String = "[a-zA-Z|\u4e00-\u9fa5()（）.．·]+") : InputFilter {
    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
        (Pattern.compile(s).matcher(source.toString())).apply {
            for (i in start until end) {
                // The pattern is tested against the full source, not only the current character.
                if (!Character.isLetterOrDigit(source?.get(i)!!) && !this.matches()) {
                    return ""
                }
            }
            return null
        }
    }
}
