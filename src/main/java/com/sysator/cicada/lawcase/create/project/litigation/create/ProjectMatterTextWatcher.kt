/*
 * Re-shows the subject-matter amount with separators as it is typed, and stores the comma-free
 * amount once the shown text needs no change.
 */
package com.sysator.cicada.lawcase.create.project.litigation.create

import android.text.Editable

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.utils.FormatNumber
import com.sysator.cicada.view.LastInputEditText

import java.text.DecimalFormat

class ProjectMatterTextWatcher(private val holder: CacheViewHolder, private val decimalFormat: DecimalFormat, private val adapter: CreateLitigationAdapter) : TextWatcherAdapter() {
    override fun afterTextChanged(s: Editable) {
        val value = s.toString()
        // An empty field is left alone, and subjectMatter keeps its old value.
        if (value == "") return
        // The text counts as settled only when its comma-free form equals
        // FormatNumber.touzi_ed_values22 and addComm would not change its length.
        if (FormatNumber.touzi_ed_values22 == FormatNumber.removeThousandSeparator(value) &&
            value.length == FormatNumber.addComm(value).length) {
            adapter.projectInfo.subjectMatter = s.toString().trim().replace(",", "")
            return
        }
        val displayText = FormatNumber.addComm(value)
        holder.containerView.findViewById<LastInputEditText>(R.id.editProjectMatterValue).setText(displayText)
    }

}
