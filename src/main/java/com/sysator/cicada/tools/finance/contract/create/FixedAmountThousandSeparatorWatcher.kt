/*
 * Keeps the fixed amount field formatted with thousand separators while the user types. It
 * reformats the text with FormatNumber.addComm, carries the cursor over to the matching spot in
 * the new string, and writes both back to the field found through the holder.
 */
package com.sysator.cicada.tools.finance.contract.create

import android.text.Editable
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.utils.FormatNumber
import com.sysator.cicada.view.LastInputEditText

class FixedAmountThousandSeparatorWatcher(private val holder: CacheViewHolder) : TextWatcherAdapter() {
    override fun afterTextChanged(s: Editable?) {
        val temp = s.toString()
        if (temp == ".") {
            return
        }
        if (FormatNumber.touzi_ed_values22 != FormatNumber.removeThousandSeparator(temp) || temp.length != FormatNumber.addComm(temp).length) {
            val str = FormatNumber.addComm(temp)
            // The cursor position is taken before setText, which would reset it.
            val index = FormatNumber.insertPosition(holder.containerView.findViewById<LastInputEditText>(R.id.editFixedAmountValue).selectionEnd, temp, str)
            holder.containerView.findViewById<LastInputEditText>(R.id.editFixedAmountValue).setText(str)
            holder.containerView.findViewById<LastInputEditText>(R.id.editFixedAmountValue).setSelection(index)
        }
    }
}
