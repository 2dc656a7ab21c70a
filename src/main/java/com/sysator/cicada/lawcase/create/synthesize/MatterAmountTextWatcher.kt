/*
 * A text watcher that keeps the amount field comma-formatted as the user types, and stores the
 * plain number once the text is already in formatted form.
 */
package com.sysator.cicada.lawcase.create.synthesize

import android.text.Editable

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.utils.FormatNumber
import com.sysator.cicada.view.LastInputEditText

import java.text.DecimalFormat

class MatterAmountTextWatcher(private val holder: CacheViewHolder, private val decimalFormat: DecimalFormat, private val adapter: CreateSynthesizeAdapter) : TextWatcherAdapter() {

    override fun afterTextChanged(s: Editable) {
        val s1 = s.toString()
        // Empty text returns early and leaves the stored subject matter unchanged.
        if (s1 == "") {
            return
        }

        // When the text without separators equals FormatNumber.touzi_ed_values22 and addComm would
        // not change its length, the text counts as already formatted and is stored without
        // commas. Otherwise the formatted text is written back into editProjectMatterValue.
        if (FormatNumber.touzi_ed_values22 == FormatNumber.removeThousandSeparator(s1) && s1.length == FormatNumber.addComm(s1).length) {
            adapter.projectInfo.subjectMatter = s.toString().trim().replace(",".toRegex(), "")
        } else {
            val trim1 = FormatNumber.addComm(s1)
            val text = holder.containerView.findViewById<LastInputEditText>(R.id.editProjectMatterValue)
            text.setText(trim1)
        }

    }
}
