/*
 * Reformats the tax amount field with thousand separators after an edit, writing the result into
 * the editTaxAmountValue view of the row this watcher holds.
 */
package com.sysator.cicada.tools.finance.invoice.create

import android.text.Editable

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.utils.FormatNumber
import com.sysator.cicada.view.LastInputEditText

class AmountTextWatcher (private val holder: CacheViewHolder):TextWatcherAdapter(){
    override fun afterTextChanged(s: Editable?) {
        val string = s.toString()
        // Empty text is left untouched.
        if (string == ""){
            return
        }
        // The text is rewritten only when its unseparated form differs from
        // FormatNumber.touzi_ed_values22, or when addComm would change its length.
        if (FormatNumber.touzi_ed_values22 != FormatNumber.removeThousandSeparator(
                string
            ) || string.length != FormatNumber.addComm(string).length
        ) {
            val number: String = FormatNumber.addComm(string)
            holder.containerView.findViewById<LastInputEditText>(R.id.editTaxAmountValue).setText(number)
        }
    }
}
