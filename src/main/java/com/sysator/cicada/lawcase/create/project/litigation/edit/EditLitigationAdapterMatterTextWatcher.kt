/*
 * Keeps the subject-matter amount field formatted with thousand separators while storing the
 * number without commas in projectInfo.subjectMatter. Each edit either stores the value or writes
 * the comma-formatted text back into the field.
 */
package com.sysator.cicada.lawcase.create.project.litigation.edit

import android.text.Editable

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.utils.FormatNumber
import com.sysator.cicada.view.LastInputEditText

class EditLitigationAdapterMatterTextWatcher(
        private val holder: CacheViewHolder,
        private val adapter: EditLitigationAdapter
) : TextWatcherAdapter() {

    override fun afterTextChanged(p0: Editable) {
        var s = p0.toString()
        // A lone dot is left as typed and neither formatted nor stored.
        if (s == ".") {
            return
        }
        // Stores the value only when its separator-free form equals FormatNumber.touzi_ed_values22
        // and formatting would not change its length.
        if (FormatNumber.touzi_ed_values22 == FormatNumber.removeThousandSeparator(s) && s.length == FormatNumber.addComm(
                        s
                ).length
        ) {
            val str = p0.toString()
                    .trim()

            adapter.projectInfo.subjectMatter = str.replace(",",
                                                            "")
            return
        }
        // Otherwise the text is reformatted and set back, and that setText runs this watcher again
        // with the new text.
        s = FormatNumber.addComm(s)
        holder.containerView.findViewById<LastInputEditText>(R.id.editProjectMatterValue).setText(
                s
        )
    }
}
