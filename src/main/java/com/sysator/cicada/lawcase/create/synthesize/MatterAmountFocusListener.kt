/*
 * When the amount field loses focus, the text has its commas stripped and is parsed as a
 * BigDecimal. The result is formatted with the given DecimalFormat, stored as the project's
 * subject matter, and shown again with thousand separators.
 */
package com.sysator.cicada.lawcase.create.synthesize

import android.view.View
import android.widget.EditText

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.utils.FormatNumber

import java.text.DecimalFormat

class MatterAmountFocusListener(private val holder: CacheViewHolder, private val decimalFormat: DecimalFormat, private val adapter: CreateSynthesizeAdapter) : View.OnFocusChangeListener {

    override fun onFocusChange(p0: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            val text = p0 as EditText
            // Text that does not parse, such as "12a", yields null, so the subject matter is
            // cleared.
            adapter.projectInfo.subjectMatter = text
                .getText()
                .toString()
                .replace(",".toRegex(), "")
                .toBigDecimalOrNull()?.let {
                decimalFormat.format(it)
            }
            text.setText(FormatNumber.addThousandSeparator(adapter.projectInfo.subjectMatter))
        }
    }

}
