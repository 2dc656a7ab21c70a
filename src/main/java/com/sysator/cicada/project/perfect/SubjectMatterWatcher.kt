/*
 * Formats the subject-matter amount with thousand separators as the user types. When the text is
 * already formatted, the amount is stored without commas. Otherwise the field is rewritten with
 * the formatted text and the cursor is moved, and that setText runs this watcher again.
 */
package com.sysator.cicada.project.perfect

import android.text.Editable
import android.widget.EditText

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.utils.FormatNumber

class SubjectMatterWatcher(
    private val holder: CacheViewHolder,
    private val listener: ProjectHeaderListener
) : TextWatcherAdapter() {
    override fun afterTextChanged(editable: Editable) {
        val id_money = editable.toString()
        // A lone "." is left alone and not formatted.
        if (id_money == ".") {
            return
        }
        // Counts as already formatted when the stripped text equals FormatNumber.touzi_ed_values22
        // and addComm would not change its length.
        if (FormatNumber.touzi_ed_values22 == FormatNumber.removeThousandSeparator(
                id_money
            ) && id_money.length == FormatNumber.addComm(id_money).length
        ) {

            listener.adapterInit.fragment.projectInfo.subjectMatter =
                editable.toString().trim().replace(",".toRegex(), "")

            return
        }
        val str = FormatNumber.addComm(id_money)
        val cursor = holder.containerView.findViewById<EditText>(R.id.editSubjectMatter).selectionEnd
        // Works out where the cursor should sit in the reformatted text, so it stays next to the
        // digit the user was editing.
        val index = FormatNumber.insertPosition(cursor, id_money, str)
        holder.containerView.findViewById<EditText>(R.id.editSubjectMatter).setText(str)
        holder.containerView.findViewById<EditText>(R.id.editSubjectMatter).setSelection(index)
    }
}
