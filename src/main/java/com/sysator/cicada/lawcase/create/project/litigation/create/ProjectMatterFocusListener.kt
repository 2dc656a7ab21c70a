/*
 * Normalises the subject-matter amount when its field loses focus, rebuilding both the stored
 * value and the shown text from what was typed.
 */
package com.sysator.cicada.lawcase.create.project.litigation.create

import android.view.View
import android.widget.EditText

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.utils.FormatNumber

import java.text.DecimalFormat

class ProjectMatterFocusListener(private val holder: CacheViewHolder, private val decimalFormat: DecimalFormat, private val adapter: CreateLitigationAdapter) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
            if (!hasFocus) {
                val editText = view as EditText
                // Commas are stripped before parsing, so "1,234.5" parses as 1234.5. Text that is
                // not a number sets subjectMatter to null, and the field is then refilled from
                // that null.
                adapter.projectInfo.subjectMatter = editText.text.toString().replace(",", "").toBigDecimalOrNull()?.run {
                    decimalFormat.format(this)
                }
                editText.setText(FormatNumber.addThousandSeparator(adapter.projectInfo.subjectMatter))
            }
    }

}
